package jp.soldemex.ansatsuclassroom.world.entity;
import java.util.Optional;
import java.util.UUID;
import jp.soldemex.ansatsuclassroom.world.item.KorosenseiEffectiveAttack;
import jp.soldemex.ansatsuclassroom.world.util.KorosenseiCombatRules;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public final class KorosenseiEntity extends PathfinderMob {
    @Nullable
    private UUID supportStudentId;
    @Nullable
    private UUID supportThreatId;
    @Nullable
    private UUID emergencyStudentId;
    @Nullable
    private UUID emergencyThreatId;
    private int emergencyEvacTicks;
    private double emergencyDestinationX;
    private double emergencyDestinationY;
    private double emergencyDestinationZ;

    private double computeDropDanger(Player student) {
        if (student.m_20096_()) {
            return 0.0;
        }

        double downwardSpeed = Math.max(0.0, -student.m_20184_().f_82480_);
        BlockPos studentPos = student.m_20183_();
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos(studentPos.m_123341_(), studentPos.m_123342_(), studentPos.m_123343_());
        int drop = 0;
        for (int i = 0; i < 40; i++) {
            cursor.m_122184_(0, -1, 0);
            if (m_9236_().m_8055_(cursor).m_280555_()) {
                break;
            }

            drop++;
        }

        double danger = 0.0;
        if (drop > 8) {
            danger += Math.min(4.6, (drop - 8) * 0.18);
        }
        if (downwardSpeed > 0.28) {
            danger += Math.min(3.4, (downwardSpeed - 0.28) * 5.0);
        }
        return danger;
    }

    private double computeStudentConditionBurden(Player student) {
        double burden = 0.0;
        if (student.m_21023_(MobEffects.f_19614_)) {
            burden += 2.2;
        }
        if (student.m_21023_(MobEffects.f_19615_)) {
            burden += 2.8;
        }

        burden += student.m_21023_(MobEffects.f_19597_) ? 0.9 : 0.0;
        burden += student.m_21023_(MobEffects.f_19613_) ? 0.7 : 0.0;
        burden += student.m_21023_(MobEffects.f_19610_) ? 0.8 : 0.0;
        burden += student.m_21023_(MobEffects.f_19604_) ? 0.8 : 0.0;
        burden += student.m_21023_(MobEffects.f_19612_) ? 0.6 : 0.0;

        if (student.m_36324_().m_38702_() <= 6) {
            burden += 0.9;
        }
        if (student.m_20146_() < student.m_6062_() * 0.45F) {
            burden += 1.3;
        }
        if (student.f_20916_ > 0) {
            burden += 0.6;
        }
        if (student.m_203117_()) {
            burden += 1.0;
        }
        return burden;
    }

    private void stabilizeStudent(Player student) {
        if (!student.m_6084_()) {
            return;
        }

        student.m_20095_();
        student.f_19789_ = 0.0F;
        if (student.m_21223_() < student.m_21233_() && f_19797_ % 10 == 0) {
            student.m_5634_(1.5F);
        }

        if (f_19797_ % 12 == 0) {
            student.m_21195_(MobEffects.f_19614_);
            student.m_21195_(MobEffects.f_19615_);
            student.m_21195_(MobEffects.f_19597_);
            student.m_21195_(MobEffects.f_19613_);
            student.m_21195_(MobEffects.f_19610_);
            student.m_21195_(MobEffects.f_19604_);
        }

        if (m_9236_() instanceof ServerLevel serverLevel && f_19797_ % 8 == 0) {
            Vec3 center = student.m_20182_().m_82520_(0.0, student.m_20206_() * 0.55, 0.0);
            serverLevel.m_8767_(ParticleTypes.f_123748_, center.f_82479_, center.f_82480_, center.f_82481_, 4, 0.25, 0.3, 0.25, 0.02);
            serverLevel.m_8767_(ParticleTypes.f_123810_, center.f_82479_, center.f_82480_ + 0.2, center.f_82481_, 2, 0.12, 0.16, 0.12, 0.0);
        }
    }

    @Nullable
    private Player resolveEmergencyStudent() {
        if (emergencyStudentId == null || !(m_9236_() instanceof ServerLevel serverLevel)) {
            return null;
        }

        return serverLevel.m_7654_().m_6846_().m_11259_(emergencyStudentId);
    }

    @Nullable
    private LivingEntity resolveEmergencyThreat() {
        if (emergencyThreatId == null || !(m_9236_() instanceof ServerLevel serverLevel)) {
            return null;
        }

        Entity entity = serverLevel.m_8791_(emergencyThreatId);
        return entity instanceof LivingEntity livingEntity && livingEntity.m_6084_() ? livingEntity : null;
    }

    private boolean tickEmergencyEvacuation() {
        if (emergencyEvacTicks <= 0) {
            return false;
        }

        emergencyEvacTicks--;
        Player student = resolveEmergencyStudent();
        if (student == null || !student.m_6084_()) {
            clearEmergencyEvacuation(true);
            return false;
        }

        LivingEntity threat = resolveEmergencyThreat();
        if (student.m_20202_() != this && m_20280_(student) > 4.0) {
            flyEmergencyRoute(student.m_20182_().m_82520_(0.0, student.m_20206_() * 0.55, 0.0), student, false);
            return true;
        }

        if (student.m_20202_() != this) {
            student.m_7998_(this, true);
            Vec3 destination = computeEmergencyDestination(student, threat);
            emergencyDestinationX = destination.f_82479_;
            emergencyDestinationY = destination.f_82480_;
            emergencyDestinationZ = destination.f_82481_;
        }

        Vec3 destination = resolveEmergencyLandingSpot(new Vec3(emergencyDestinationX, emergencyDestinationY, emergencyDestinationZ));
        Vec3 approachDestination = computeEmergencyApproachDestination(destination);
        emergencyDestinationX = destination.f_82479_;
        emergencyDestinationY = destination.f_82480_;
        emergencyDestinationZ = destination.f_82481_;

        if (shouldCompleteEmergencyDrop(student, destination)) {
            student.m_8127_();
            student.m_6021_(destination.f_82479_, destination.f_82480_, destination.f_82481_);
            student.m_20256_(Vec3.f_82478_);
            student.f_19789_ = 0.0F;
            student.m_5634_(4.0F);
            requestProtection(student, threat);
            clearEmergencyEvacuation(false);
            return false;
        }

        flyEmergencyRoute(approachDestination, student, true);
        if (f_19797_ % 6 == 0 && m_9236_() instanceof ServerLevel serverLevel) {
            Vec3 center = m_20182_().m_82520_(0.0, m_20206_() * 0.55, 0.0);
            serverLevel.m_8767_(ParticleTypes.f_123796_, center.f_82479_, center.f_82480_, center.f_82481_, 4, 0.18, 0.16, 0.18, 0.01);
            serverLevel.m_8767_(ParticleTypes.f_123810_, center.f_82479_, center.f_82480_, center.f_82481_, 3, 0.12, 0.12, 0.12, 0.0);
        }
        return true;
    }

    private void clearEmergencyEvacuation(boolean heavyDamping) {
        Player student = resolveEmergencyStudent();
        if (student != null && student.m_20202_() == this) {
            student.m_8127_();
            student.f_19789_ = 0.0F;
        }

        emergencyStudentId = null;
        emergencyThreatId = null;
        emergencyEvacTicks = 0;
        emergencyDestinationX = 0.0;
        emergencyDestinationY = 0.0;
        emergencyDestinationZ = 0.0;
        resetSupportMovement(heavyDamping);
    }

    private Vec3 computeEmergencyDestination(Player student, @Nullable LivingEntity threat) {
        Vec3 origin = student.m_20182_();
        Vec3 away = threat != null && threat.m_6084_() ? origin.m_82546_(threat.m_20182_()) : resolveEmergencyFallbackDirection(student);
        away = new Vec3(away.f_82479_, 0.0, away.f_82481_);
        if (away.m_82556_() < 0.0001) {
            away = resolveEmergencyFallbackDirection(student);
        }

        away = away.m_82541_();
        Vec3 side = new Vec3(-away.f_82481_, 0.0, away.f_82479_);
        if (side.m_82556_() < 0.0001) {
            side = new Vec3(1.0, 0.0, 0.0);
        }

        side = side.m_82541_();
        Vec3 best = snapCandidateToTerrain(origin.m_82549_(away.m_82490_(50.0)).m_82520_(0.0, 1.0, 0.0));
        double bestScore = scoreEmergencyDestination(best, origin, threat);
        Vec3[] alternatives = new Vec3[]{
            origin.m_82549_(away.m_82490_(44.0)).m_82549_(side.m_82490_(10.0)).m_82520_(0.0, 1.0, 0.0),
            origin.m_82549_(away.m_82490_(44.0)).m_82549_(side.m_82490_(-10.0)).m_82520_(0.0, 1.0, 0.0),
            origin.m_82549_(away.m_82490_(55.0)).m_82549_(side.m_82490_(6.0)).m_82520_(0.0, 2.0, 0.0),
            origin.m_82549_(away.m_82490_(55.0)).m_82549_(side.m_82490_(-6.0)).m_82520_(0.0, 2.0, 0.0)
        };

        for (Vec3 alternative : alternatives) {
            Vec3 snapped = snapCandidateToTerrain(alternative);
            double score = scoreEmergencyDestination(snapped, origin, threat);
            if (score > bestScore) {
                bestScore = score;
                best = snapped;
            }
        }

        return best;
    }

    private Vec3 resolveEmergencyLandingSpot(Vec3 destination) {
        Vec3 snapped = snapCandidateToTerrain(destination);
        if (canStandAt(BlockPos.m_274446_(snapped))) {
            return snapped;
        }

        Vec3 best = snapped;
        double bestScore = Double.NEGATIVE_INFINITY;
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                Vec3 candidate = snapCandidateToTerrain(destination.m_82520_(dx * 1.2, 0.0, dz * 1.2));
                if (!canStandAt(BlockPos.m_274446_(candidate))) {
                    continue;
                }

                double score = -candidate.m_82557_(destination);
                if (score > bestScore) {
                    bestScore = score;
                    best = candidate;
                }
            }
        }

        return best;
    }

    private Vec3 computeEmergencyApproachDestination(Vec3 landingSpot) {
        double horizontalDistance = Math.sqrt(horizontalDistanceToSqr(m_20182_(), landingSpot));
        double hoverHeight = horizontalDistance > 10.0 ? 1.55 : horizontalDistance > 5.0 ? 1.0 : 0.45;
        return landingSpot.m_82520_(0.0, hoverHeight, 0.0);
    }

    private boolean shouldCompleteEmergencyDrop(Player student, Vec3 landingSpot) {
        if (!canStandAt(BlockPos.m_274446_(landingSpot))) {
            return false;
        }

        double horizontalDistance = Math.sqrt(horizontalDistanceToSqr(m_20182_(), landingSpot));
        double verticalDistance = Math.abs(m_20186_() - landingSpot.f_82480_);
        boolean preciseDrop = horizontalDistance <= 1.75 && verticalDistance <= 2.05;
        boolean forcedDrop = emergencyEvacTicks <= 20 && horizontalDistance <= 3.2 && verticalDistance <= 4.2;
        return student.m_20202_() == this && (preciseDrop || forcedDrop);
    }

    private double scoreEmergencyDestination(Vec3 candidate, Vec3 origin, @Nullable LivingEntity threat) {
        double horizontalDistance = Math.sqrt(horizontalDistanceToSqr(candidate, origin));
        double relativeY = candidate.f_82480_ - origin.f_82480_;
        double score = Math.min(horizontalDistance, 56.0) * 0.18;
        score -= Math.abs(horizontalDistance - 50.0) * 0.1;
        if (threat != null && threat.m_6084_()) {
            score += Math.sqrt(horizontalDistanceToSqr(candidate, threat.m_20182_())) * 0.14;
        }

        score -= Math.abs(relativeY) * 0.16;
        if (relativeY > 8.0) {
            score -= (relativeY - 8.0) * 0.45;
        }

        score -= countAntiSenseiHazardsNearby(candidate, 2, 1) * 4.0;
        return score;
    }

    private Vec3 resolveEmergencyFallbackDirection(Player student) {
        Vec3 movement = student.m_20184_();
        Vec3 horizontalMovement = new Vec3(movement.f_82479_, 0.0, movement.f_82481_);
        if (horizontalMovement.m_82556_() > 0.0001) {
            return horizontalMovement.m_82541_();
        }

        Vec3 look = student.m_20154_();
        Vec3 horizontalLook = new Vec3(look.f_82479_, 0.0, look.f_82481_);
        if (horizontalLook.m_82556_() > 0.0001) {
            return horizontalLook.m_82541_();
        }

        // Stable per-student direction derived from the UUID
        double angle = ((student.m_20148_().hashCode() & 1023) / 1023.0) * Math.PI * 2.0;
        return new Vec3(Math.cos(angle), 0.0, Math.sin(angle));
    }

    private void flyEmergencyRoute(Vec3 destination, LivingEntity anchor, boolean carryingStudent) {
        destination = adjustBarrierAwareDestination(destination, carryingStudent ? 4.0 : 3.2, carryingStudent ? 6.2 : 4.8);
        Vec3 eye = m_20182_().m_82520_(0.0, m_20206_() * 0.58, 0.0);
        double horizontalDistance = Math.sqrt(horizontalDistanceToSqr(m_20182_(), destination));
        double eyeOffset = carryingStudent ? (horizontalDistance > 8.0 ? 1.25 : 0.55) : 1.15;
        Vec3 destEye = destination.m_82520_(0.0, eyeOffset, 0.0);
        Vec3 route = destEye.m_82546_(eye);
        HitResult hitResult = m_9236_().m_45547_(new ClipContext(eye, destEye, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (hitResult.m_6662_() == HitResult.Type.BLOCK) {
            double lift = carryingStudent && horizontalDistance < 8.0 ? Math.min(1.4, 0.35 + route.m_165924_() * 0.1) : Math.min(6.0, 2.2 + route.m_165924_() * 0.18);
            route = route.m_82520_(0.0, lift, 0.0);
        }

        if (carryingStudent && horizontalDistance < 6.0 && route.f_82480_ > -0.9) {
            route = route.m_82520_(0.0, -0.35, 0.0);
        }

        if (route.m_82556_() < 0.0001) {
            route = new Vec3(0.0, 0.25, 0.0);
        }

        double distance = Math.sqrt(m_20182_().m_82557_(destination));
        double speed = carryingStudent ? Math.min(6.0, 3.8 + distance * 0.08) : Math.min(5.4, 3.0 + distance * 0.08);
        Vec3 desiredVelocity = route.m_82541_().m_82490_(speed);
        applyStabilizedFlightVelocity(desiredVelocity, carryingStudent ? 0.84 : 0.76, carryingStudent ? 9.2 : 8.2);
        m_21573_().m_26519_(destination.f_82479_, destination.f_82480_, destination.f_82481_, carryingStudent ? 5.4 : 4.4);
        m_21391_(anchor, 180.0F, 180.0F);
    }

    private void scanForProtectedStudents() {
        AABB studentSearch = m_20191_().m_82400_(100.0);
        for (Player player : m_9236_().m_6443_(
            Player.class,
            studentSearch,
            player -> player.m_6084_()
                && KorosenseiCombatRules.isAuthorizedStudent(player)
                && KorosenseiCombatRules.isStudentAidEnabled(player)
        )) {
            LivingEntity threat = findThreatToStudent(player);
            if (shouldProtectStudent(player, threat)) {
                requestProtection(player, threat);
                return;
            }
        }
    }

    @Nullable
    private LivingEntity findThreatToStudent(Player player) {
        if (player.m_21188_() != null && player.m_21188_().m_6084_() && player.m_20270_(player.m_21188_()) < 48.0) {
            return player.m_21188_();
        }

        AABB threatSearch = player.m_20191_().m_82400_(24.0);
        LivingEntity bestThreat = null;
        double bestDistance = Double.MAX_VALUE;
        for (Mob mob : m_9236_().m_6443_(Mob.class, threatSearch, mob -> mob.m_6084_() && mob != this && mob.m_5448_() == player)) {
            double distance = player.m_20280_(mob);
            if (distance < bestDistance) {
                bestDistance = distance;
                bestThreat = mob;
            }
        }

        return bestThreat;
    }

    @Nullable
    private ProjectileInterceptPlan findProjectileThreatToStudent(Player protectedStudent) {
        AABB searchArea = m_20191_().m_82367_(protectedStudent.m_20191_()).m_82400_(38.0);
        AABB studentBox = protectedStudent.m_20191_().m_82377_(0.35, 0.25, 0.35);
        Vec3 studentFocus = protectedStudent.m_20182_().m_82520_(0.0, protectedStudent.m_20206_() * 0.58, 0.0);
        ProjectileInterceptPlan bestPlan = null;
        double bestScore = Double.MAX_VALUE;
        for (Projectile projectile : m_9236_().m_6443_(
            Projectile.class,
            searchArea,
            projectile -> projectile.m_6084_() && projectile.m_19749_() != this
        )) {
            Vec3 velocity = projectile.m_20184_();
            if (velocity.m_82556_() < 0.01) {
                continue;
            }

            Entity attacker = projectile.m_19749_();
            if (attacker == protectedStudent) {
                continue;
            }

            ProjectileInterceptPlan plan = predictProjectileThreatToTarget(projectile, studentBox, studentFocus, attacker);
            if (plan == null) {
                continue;
            }

            boolean antiSenseiProjectile = projectile instanceof KorosenseiEffectiveAttack;
            recordThreat(attacker, antiSenseiProjectile);
            double score = plan.ticksToImpact()
                - getThreatAnalysis(attacker) * 1.8
                - (antiSenseiProjectile ? 0.4 : 0.0)
                + Math.sqrt(m_20238_(plan.interceptPoint())) * 0.05;
            if (bestPlan == null || score < bestScore) {
                bestPlan = plan;
                bestScore = score;
            }
        }

        return bestPlan;
    }

    @Nullable
    private ProjectileInterceptPlan predictProjectileThreatToTarget(Projectile projectile, AABB targetBox, Vec3 targetFocus, @Nullable Entity attacker) {
        Vec3 velocity = projectile.m_20184_();
        if (velocity.m_82556_() < 0.01) {
            return null;
        }

        Vec3 start = projectile.m_20182_();
        Vec3 toTarget = targetFocus.m_82546_(start);
        if (toTarget.m_82556_() < 0.0001) {
            return new ProjectileInterceptPlan(projectile, targetFocus, 0.0);
        }

        double heading = velocity.m_82541_().m_82526_(toTarget.m_82541_());
        if (heading < 0.02) {
            return null;
        }

        double horizonTicks = Mth.m_14008_(7.0 + getThreatAnalysis(attacker) * 14.0 + (projectile instanceof KorosenseiEffectiveAttack ? 5.0 : 2.0), 5.0, 30.0);
        double projectileRadius = Math.max(0.12, projectile.m_20205_() * 0.5);
        AABB expandedTarget = targetBox.m_82400_(projectileRadius + 0.16);
        Vec3 previous = start;
        for (double time = 0.25; time <= horizonTicks; time += 0.25) {
            Vec3 current = start.m_82549_(velocity.m_82490_(time));
            Optional<Vec3> clipped = expandedTarget.m_82371_(previous, current);
            Vec3 impactPoint = clipped.orElseGet(() -> expandedTarget.m_82390_(current) ? current : null);
            if (impactPoint != null) {
                double segmentSpeed = Math.max(0.01, current.m_82546_(previous).m_82553_() / 0.25);
                double distanceOnSegment = previous.m_82554_(impactPoint);
                double timeToImpact = Math.max(0.0, time - distanceOnSegment / segmentSpeed);
                return new ProjectileInterceptPlan(projectile, impactPoint, timeToImpact);
            }

            previous = current;
        }

        return null;
    }

    @Nullable
    private Player resolveSupportStudent() {
        if (supportStudentId == null || m_9236_().m_7654_() == null) {
            return null;
        }

        return m_9236_().m_7654_().m_6846_().m_11259_(supportStudentId);
    }

    @Nullable
    private LivingEntity resolveSupportThreat() {
        if (supportThreatId == null) {
            return null;
        }

        Entity entity = ((ServerLevel)m_9236_()).m_8791_(supportThreatId);
        return entity instanceof LivingEntity livingEntity && livingEntity.m_6084_() ? livingEntity : null;
    }

    private record ProjectileInterceptPlan(Projectile projectile, Vec3 interceptPoint, double ticksToImpact) {
    }
}
