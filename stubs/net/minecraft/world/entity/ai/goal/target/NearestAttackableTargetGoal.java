// Stand-in for Minecraft's NearestAttackableTargetGoal: sets a mob's target to the nearest matching living entity.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;
import java.util.function.Predicate;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;

public class NearestAttackableTargetGoal<T extends LivingEntity> extends Goal {
    private final Mob mob;
    private final Class<T> targetType;
    private final int randomInterval;
    private final boolean mustSee;
    private final Predicate<LivingEntity> selector;
    private LivingEntity target;
    private int unseenTicks;

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee) {
        this(mob, targetType, 10, mustSee, false, null);
    }

    /**
     * mustReach is ignored here. In vanilla it drops targets the mob cannot path to.
     */
    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, int randomInterval, boolean mustSee, boolean mustReach,
                                       Predicate<LivingEntity> selector) {
        this.mob = mob;
        this.targetType = targetType;
        this.randomInterval = randomInterval;
        this.mustSee = mustSee;
        this.selector = selector;
        this.setFlags(EnumSet.of(Flag.TARGET));
    }

    private double followDistance() {
        AttributeInstance range = this.mob.m_21051_(Attributes.f_22277_);
        // When the mob has no follow range, 16 is used. Vanilla reads the attribute with no
        // fallback.
        return range == null ? 16.0 : range.m_22135_();
    }

    /**
     * The range check uses the plain follow range. Vanilla targeting conditions also shrink it for
     * invisible or sneaking candidates.
     */
    private boolean isValid(LivingEntity candidate) {
        return candidate != this.mob && candidate.m_6084_() && candidate.m_6097_() && !this.mob.m_7307_(candidate)
            && this.mob.m_20280_(candidate) <= this.followDistance() * this.followDistance()
            && (this.selector == null || this.selector.test(candidate));
    }

    @Override
    public boolean canUse() {
        if (this.randomInterval > 0 && this.mob.m_217043_().m_188503_(this.randomInterval) != 0) {
            return false;
        }
        double range = this.followDistance();
        this.target = null;
        for (T candidate : this.mob.m_9236_().m_6443_(this.targetType, this.mob.m_20191_().m_82377_(range, 4.0, range), this::isValid)) {
            if ((!this.mustSee || this.mob.m_142582_(candidate))
                && (this.target == null || this.mob.m_20280_(candidate) < this.mob.m_20280_(this.target))) {
                this.target = candidate;
            }
        }
        return this.target != null;
    }

    @Override
    public boolean canContinueToUse() {
        LivingEntity current = this.mob.m_5448_() != null ? this.mob.m_5448_() : this.target;
        if (current == null || !current.m_6084_() || this.mob.m_7307_(current)
            || this.mob.m_20280_(current) > this.followDistance() * this.followDistance()) {
            return false;
        }
        if (this.mustSee) {
            this.unseenTicks = this.mob.m_142582_(current) ? 0 : this.unseenTicks + 1;
            if (this.unseenTicks > 60) {
                return false;
            }
        }
        this.target = current;
        this.mob.m_6710_(current);
        return true;
    }

    @Override
    public void start() {
        this.mob.m_6710_(this.target);
        this.unseenTicks = 0;
    }

    @Override
    public void stop() {
        this.mob.m_6710_(null);
        this.target = null;
    }
}
