// Stand-in for Minecraft's GoalSelector: runs the usable goals by priority, one per control flag.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoalSelector {
    private final List<Entry> entries = new ArrayList<>();

    public void m_25352_(int priority, Goal goal) {
        this.entries.add(new Entry(priority, goal));
        this.entries.sort((a, b) -> Integer.compare(a.priority, b.priority));
    }

    public void tick() {
        for (Entry entry : this.entries) {
            if (entry.running && !entry.goal.canContinueToUse()) {
                entry.goal.stop();
                entry.running = false;
            }
        }
        for (Entry entry : this.entries) {
            if (!entry.running && !this.blocked(entry) && entry.goal.canUse()) {
                for (Entry other : this.entries) {
                    if (other.running && !Collections.disjoint(other.goal.getFlags(), entry.goal.getFlags())) {
                        other.goal.stop();
                        other.running = false;
                    }
                }
                entry.goal.start();
                entry.running = true;
            }
        }
        for (Entry entry : this.entries) {
            if (entry.running) {
                entry.goal.tick();
            }
        }
    }

    /**
     * A running goal that shares a flag gives way to any usable goal with a lower priority number,
     * whatever its isInterruptable says. Vanilla keeps uninterruptable goals running and also
     * honours disabled control flags, which this selector lacks.
     */
    private boolean blocked(Entry entry) {
        for (Entry other : this.entries) {
            if (other != entry && other.running && other.priority <= entry.priority
                && !Collections.disjoint(other.goal.getFlags(), entry.goal.getFlags())) {
                return true;
            }
        }
        return false;
    }

    private static final class Entry {
        private final int priority;
        private final Goal goal;
        private boolean running;

        private Entry(int priority, Goal goal) {
            this.priority = priority;
            this.goal = goal;
        }
    }
}
