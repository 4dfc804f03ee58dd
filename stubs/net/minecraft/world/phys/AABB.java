// Stand-in for Minecraft's AABB: an axis-aligned box.
package net.minecraft.world.phys;

import java.util.Optional;
import net.minecraft.core.BlockPos;

/**
 * Box arithmetic on min and max corners, which the constructor orders so min never exceeds max.
 */
public class AABB {
    public final double f_82288_;
    public final double f_82289_;
    public final double f_82290_;
    public final double f_82291_;
    public final double f_82292_;
    public final double f_82293_;

    public AABB(double x1, double y1, double z1, double x2, double y2, double z2) {
        this.f_82288_ = Math.min(x1, x2);
        this.f_82289_ = Math.min(y1, y2);
        this.f_82290_ = Math.min(z1, z2);
        this.f_82291_ = Math.max(x1, x2);
        this.f_82292_ = Math.max(y1, y2);
        this.f_82293_ = Math.max(z1, z2);
    }

    public AABB(Vec3 from, Vec3 to) {
        this(from.f_82479_, from.f_82480_, from.f_82481_, to.f_82479_, to.f_82480_, to.f_82481_);
    }

    public AABB(BlockPos pos) {
        this(pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), pos.m_123341_() + 1, pos.m_123342_() + 1, pos.m_123343_() + 1);
    }

    public double m_82362_() {
        return this.f_82291_ - this.f_82288_;
    }

    public double m_82385_() {
        return this.f_82293_ - this.f_82290_;
    }

    public Vec3 m_82399_() {
        return new Vec3((this.f_82288_ + this.f_82291_) / 2.0, (this.f_82289_ + this.f_82292_) / 2.0, (this.f_82290_ + this.f_82293_) / 2.0);
    }

    public AABB m_82377_(double x, double y, double z) {
        return new AABB(this.f_82288_ - x, this.f_82289_ - y, this.f_82290_ - z, this.f_82291_ + x, this.f_82292_ + y, this.f_82293_ + z);
    }

    public AABB m_82400_(double amount) {
        return this.m_82377_(amount, amount, amount);
    }

    public AABB m_82369_(Vec3 delta) {
        return new AABB(
            this.f_82288_ + Math.min(0.0, delta.f_82479_), this.f_82289_ + Math.min(0.0, delta.f_82480_), this.f_82290_ + Math.min(0.0, delta.f_82481_),
            this.f_82291_ + Math.max(0.0, delta.f_82479_), this.f_82292_ + Math.max(0.0, delta.f_82480_), this.f_82293_ + Math.max(0.0, delta.f_82481_)
        );
    }

    public AABB m_82367_(AABB other) {
        return new AABB(
            Math.min(this.f_82288_, other.f_82288_), Math.min(this.f_82289_, other.f_82289_), Math.min(this.f_82290_, other.f_82290_),
            Math.max(this.f_82291_, other.f_82291_), Math.max(this.f_82292_, other.f_82292_), Math.max(this.f_82293_, other.f_82293_)
        );
    }

    public AABB m_82386_(double x, double y, double z) {
        return new AABB(this.f_82288_ + x, this.f_82289_ + y, this.f_82290_ + z, this.f_82291_ + x, this.f_82292_ + y, this.f_82293_ + z);
    }

    public AABB m_82383_(Vec3 offset) {
        return this.m_82386_(offset.f_82479_, offset.f_82480_, offset.f_82481_);
    }

    public boolean m_82381_(AABB other) {
        return this.f_82288_ < other.f_82291_ && this.f_82291_ > other.f_82288_
            && this.f_82289_ < other.f_82292_ && this.f_82292_ > other.f_82289_
            && this.f_82290_ < other.f_82293_ && this.f_82293_ > other.f_82290_;
    }

    public boolean m_82390_(Vec3 point) {
        return point.f_82479_ >= this.f_82288_ && point.f_82479_ < this.f_82291_
            && point.f_82480_ >= this.f_82289_ && point.f_82480_ < this.f_82292_
            && point.f_82481_ >= this.f_82290_ && point.f_82481_ < this.f_82293_;
    }

    public double m_272282_(Vec3 point) {
        double dx = Math.max(Math.max(this.f_82288_ - point.f_82479_, point.f_82479_ - this.f_82291_), 0.0);
        double dy = Math.max(Math.max(this.f_82289_ - point.f_82480_, point.f_82480_ - this.f_82292_), 0.0);
        double dz = Math.max(Math.max(this.f_82290_ - point.f_82481_, point.f_82481_ - this.f_82293_), 0.0);
        return dx * dx + dy * dy + dz * dz;
    }

    /**
     * Starting inside the box returns the start point here, because enter stays 0, where the game
     * returns empty and accepts only hits strictly ahead of the start; e.g. from (0.5, 0.5, 0.5)
     * to (2, 0.5, 0.5) in the unit box gives t values -0.33 and 0.33, so enter is 0 and the result
     * is the start.
     */
    public Optional<Vec3> m_82371_(Vec3 from, Vec3 to) {
        double[] min = {this.f_82288_, this.f_82289_, this.f_82290_};
        double[] max = {this.f_82291_, this.f_82292_, this.f_82293_};
        double[] start = {from.f_82479_, from.f_82480_, from.f_82481_};
        double[] delta = {to.f_82479_ - from.f_82479_, to.f_82480_ - from.f_82480_, to.f_82481_ - from.f_82481_};
        double enter = 0.0;
        double exit = 1.0;
        for (int axis = 0; axis < 3; axis++) {
            if (Math.abs(delta[axis]) < 1.0E-9) {
                if (start[axis] < min[axis] || start[axis] > max[axis]) {
                    return Optional.empty();
                }
                continue;
            }
            double t1 = (min[axis] - start[axis]) / delta[axis];
            double t2 = (max[axis] - start[axis]) / delta[axis];
            enter = Math.max(enter, Math.min(t1, t2));
            exit = Math.min(exit, Math.max(t1, t2));
            if (enter > exit) {
                return Optional.empty();
            }
        }
        return Optional.of(from.m_82549_(new Vec3(delta[0], delta[1], delta[2]).m_82490_(enter)));
    }

    @Override
    public String toString() {
        // The game prints AABB[min] -> [max] with brackets around each corner.
        return "AABB[" + this.f_82288_ + ", " + this.f_82289_ + ", " + this.f_82290_ + " -> " + this.f_82291_ + ", " + this.f_82292_ + ", " + this.f_82293_ + "]";
    }
}
