// Stand-in for Minecraft's Vec3: an immutable 3D vector of doubles.
package net.minecraft.world.phys;

import net.minecraft.core.Vec3i;

/**
 * Immutable vector math on doubles.
 */
public class Vec3 {
    public static final Vec3 f_82478_ = new Vec3(0.0, 0.0, 0.0);
    public final double f_82479_;
    public final double f_82480_;
    public final double f_82481_;

    public Vec3(double x, double y, double z) {
        this.f_82479_ = x;
        this.f_82480_ = y;
        this.f_82481_ = z;
    }

    public static Vec3 m_82512_(Vec3i pos) {
        return new Vec3(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5);
    }

    public static Vec3 m_82528_(Vec3i pos) {
        return new Vec3(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
    }

    public Vec3 m_82520_(double x, double y, double z) {
        return new Vec3(this.f_82479_ + x, this.f_82480_ + y, this.f_82481_ + z);
    }

    public Vec3 m_82549_(Vec3 other) {
        return this.m_82520_(other.f_82479_, other.f_82480_, other.f_82481_);
    }

    public Vec3 m_82546_(Vec3 other) {
        return this.m_82520_(-other.f_82479_, -other.f_82480_, -other.f_82481_);
    }

    public Vec3 m_82490_(double factor) {
        return new Vec3(this.f_82479_ * factor, this.f_82480_ * factor, this.f_82481_ * factor);
    }

    public Vec3 m_82548_() {
        return this.m_82490_(-1.0);
    }

    public double m_82526_(Vec3 other) {
        return this.f_82479_ * other.f_82479_ + this.f_82480_ * other.f_82480_ + this.f_82481_ * other.f_82481_;
    }

    public Vec3 m_82537_(Vec3 other) {
        return new Vec3(
            this.f_82480_ * other.f_82481_ - this.f_82481_ * other.f_82480_,
            this.f_82481_ * other.f_82479_ - this.f_82479_ * other.f_82481_,
            this.f_82479_ * other.f_82480_ - this.f_82480_ * other.f_82479_
        );
    }

    public double m_82556_() {
        return this.m_82526_(this);
    }

    public double m_82553_() {
        return Math.sqrt(this.m_82556_());
    }

    public double m_165925_() {
        return this.f_82479_ * this.f_82479_ + this.f_82481_ * this.f_82481_;
    }

    public double m_165924_() {
        return Math.sqrt(this.m_165925_());
    }

    public double m_82557_(Vec3 other) {
        return this.m_82546_(other).m_82556_();
    }

    public double m_82554_(Vec3 other) {
        return Math.sqrt(this.m_82557_(other));
    }

    public Vec3 m_82541_() {
        double length = this.m_82553_();
        return length < 1.0E-4 ? f_82478_ : this.m_82490_(1.0 / length);
    }

    public Vec3 m_165921_(Vec3 to, double delta) {
        return this.m_82549_(to.m_82546_(this).m_82490_(delta));
    }

    /**
     * Uses exact Math.cos and Math.sin; the game uses its float sine table, so results differ
     * slightly.
     */
    public Vec3 m_82524_(float angle) {
        double cos = Math.cos(angle);
        double sin = Math.sin(angle);
        return new Vec3(this.f_82479_ * cos + this.f_82481_ * sin, this.f_82480_, this.f_82481_ * cos - this.f_82479_ * sin);
    }

    @Override
    public boolean equals(Object other) {
        // Compares with ==, so NaN never matches and 0.0 equals -0.0, unlike the game's
        // Double.compare.
        return other instanceof Vec3 vec && vec.f_82479_ == this.f_82479_ && vec.f_82480_ == this.f_82480_ && vec.f_82481_ == this.f_82481_;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(this.f_82479_) * 961 + Double.hashCode(this.f_82480_) * 31 + Double.hashCode(this.f_82481_);
    }

    @Override
    public String toString() {
        // Rounds to two decimals, where the game prints full doubles.
        return String.format("(%.2f, %.2f, %.2f)", this.f_82479_, this.f_82480_, this.f_82481_);
    }
}
