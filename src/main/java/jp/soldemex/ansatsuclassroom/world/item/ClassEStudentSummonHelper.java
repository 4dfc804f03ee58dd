/*
 * Collects the static helpers both summoning items share. spawnStudent snaps the requested point
 * to ground, configures a ClassEStudentEntity and adds it to the level. hasNearbyProfile detects a
 * live student with a given profile inside a cube. resolveGroundedSpawn moves a position to the
 * heightmap top of its block column.
 */
package jp.soldemex.ansatsuclassroom.world.item;

import jp.soldemex.ansatsuclassroom.registry.ModEntities;
import jp.soldemex.ansatsuclassroom.world.entity.ClassEStudentEntity;
import jp.soldemex.ansatsuclassroom.world.entity.ClassEStudentProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public final class ClassEStudentSummonHelper {
    private ClassEStudentSummonHelper() {
    }

    /**
     * Configures position, facing, profile, home anchor and m_21530_() before m_7967_ adds the
     * entity, so it enters the level fully set up. A null from the entity type factory raises
     * IllegalStateException naming the profile id. Yaw copies the owner's m_146908_(), or 0
     * without an owner, and pitch is always 0.
     */
    public static ClassEStudentEntity spawnStudent(ServerLevel level, Vec3 preferredPos, ClassEStudentProfile profile, @Nullable Player owner) {
        Vec3 resolved = resolveGroundedSpawn(level, preferredPos);
        ClassEStudentEntity student = ModEntities.CLASS_E_STUDENT.get().m_20615_(level);
        if (student == null) {
            throw new IllegalStateException("Failed to create Class E student entity for " + profile.id());
        }
        student.m_7678_(resolved.f_82479_, resolved.f_82480_, resolved.f_82481_, owner == null ? 0.0F : owner.m_146908_(), 0.0F);
        student.setProfile(profile);
        // The home anchor is the grounded point, not the caller's preferred position.
        student.setHomeAnchor(resolved);
        student.m_21530_();
        level.m_7967_(student);
        return student;
    }

    public static boolean hasNearbyProfile(Level level, Vec3 center, ClassEStudentProfile profile, double radius) {
        // A zero-size box at center inflated by radius, giving a cube 2×radius wide on each axis,
        // 192 blocks for the 96 the items use.
        AABB box = new AABB(center, center).m_82400_(radius);
        return !level.m_6443_(
                ClassEStudentEntity.class,
                box,
                entity -> entity.m_6084_() && entity.getProfile() == profile
        ).isEmpty();
    }

    /**
     * Keeps only the column chosen by BlockPos.m_274446_ and discards the preferred y. For
     * example, a column whose MOTION_BLOCKING_NO_LEAVES top is y 70 returns (column x + 0.5, 70,
     * column z + 0.5), even if the caller stood in a cave far below.
     */
    public static Vec3 resolveGroundedSpawn(ServerLevel level, Vec3 preferredPos) {
        BlockPos columnPos = BlockPos.m_274446_(preferredPos);
        BlockPos topPos = level.m_5452_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, columnPos);
        // Adding 0.5 centers the spawn in the block column.
        double x = topPos.m_123341_() + 0.5D;
        double z = topPos.m_123343_() + 0.5D;
        double y = topPos.m_123342_();
        return new Vec3(x, y, z);
    }
}
