// Stand-in for Minecraft's PlayerAdvancements: one player's granted criteria and completed advancements.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;

public class PlayerAdvancements {
    private final Map<ResourceLocation, Set<String>> granted = new HashMap<>();
    private final List<ResourceLocation> completed = new ArrayList<>();

    public boolean m_135988_(Advancement advancement, String criterion) {
        if (!advancement.criteria().contains(criterion)) {
            return false;
        }
        Set<String> done = this.granted.computeIfAbsent(advancement.m_138327_(), id -> new HashSet<>());
        if (!done.add(criterion)) {
            return false;
        }
        // Only records completion; Minecraft also grants the advancement's rewards and may
        // announce it in chat.
        if (done.containsAll(advancement.criteria())) {
            this.completed.add(advancement.m_138327_());
        }
        return true;
    }

    public List<ResourceLocation> completed() {
        return this.completed;
    }
}
