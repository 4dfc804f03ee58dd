// Stand-in for Minecraft's ItemCooldowns: per-item cooldowns in ticks, counted down each tick.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

public class ItemCooldowns {
    private final Map<Item, Integer> remaining = new HashMap<>();

    public void m_41524_(Item item, int ticks) {
        if (ticks > 0) {
            this.remaining.put(item, ticks);
        } else {
            this.remaining.remove(item);
        }
    }

    public boolean m_41519_(Item item) {
        return this.remaining.containsKey(item);
    }

    public void m_41518_() {
        this.remaining.replaceAll((item, ticks) -> ticks - 1);
        this.remaining.values().removeIf(ticks -> ticks <= 0);
    }
}
