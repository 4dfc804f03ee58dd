package jp.soldemex.ansatsuclassroom.world.entity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import jp.soldemex.ansatsuclassroom.registry.ModBlocks;
import jp.soldemex.ansatsuclassroom.world.util.KorosenseiCombatRules;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public final class KorosenseiEntity extends PathfinderMob {
    private final EnumMap<KorosenseiBodyPart, Float> partIntegrity = new EnumMap<>(KorosenseiBodyPart.class);
    private final EnumMap<KorosenseiBodyPart, Integer> partRecoveryTicks = new EnumMap<>(KorosenseiBodyPart.class);
    private final EnumMap<KorosenseiBodyPart, Boolean> partDetached = new EnumMap<>(KorosenseiBodyPart.class);
    private final Map<UUID, Integer> threatSightTicks = new HashMap<>();

    private float fatigue;
    private float stamina = 100.0F;
    private double smoothedMovementSpeed = 0.95D;
    private int flusterTicks;
    private int postRegenerationTicks;
    private int hostileTicks;
    private int supportTicks;
    private int contactAnswerTicks;
    private int fullDefenseTicks;
    private int fullDefenseCooldownTicks;

    @Nullable
    private UUID supportStudentId;
    @Nullable
    private UUID supportThreatId;
    private CatastrophePhase catastrophePhase = CatastrophePhase.IDLE;

    private record ProjectileInterceptPlan(Projectile projectile, Vec3 interceptPoint, double ticksToImpact) {
    }

    private enum CatastrophePhase {
        IDLE,
        ASCENT,
        DIVE
    }

    private enum DodgeStyle {
        NONE(0),
        NORMAL(1),
        FRENZY(2);

        private final int serializedId;

        DodgeStyle(int serializedId) {
            this.serializedId = serializedId;
        }

        public int serializedId() {
            return serializedId;
        }
    }

    @Nullable
    private Vec3 resolveEscapeCandidate(Vec3 desired) {
        // Try the desired point first, then terrain-snapped and vertically shifted variants.
        List<Vec3> probes = new ArrayList<>();
        probes.add(desired);
        probes.add(snapCandidateToTerrain(desired));
        probes.add(desired.m_82520_(0.0, 2.0, 0.0));
        probes.add(desired.m_82520_(0.0, -2.0, 0.0));
        probes.add(snapCandidateToTerrain(desired.m_82520_(0.0, -3.5, 0.0)));

        for (Vec3 candidate : probes) {
            if (!isEscapePathOpen(candidate)) {
                continue;
            }
            AABB movedBox = m_20191_().m_82383_(candidate.m_82546_(m_20182_()));
            if (!m_9236_().m_45756_(this, movedBox.m_82400_(-0.02))
                    || AntiSenseiBarrierFieldEntity.isBlocked(m_9236_(), movedBox)
                    || AntiSenseiBarrierFieldEntity.isPathBlocked(m_9236_(), m_20191_(), m_20182_(), candidate)
                    || countAntiSenseiHazardsNearby(candidate, 1, 1) > 0) {
                continue;
            }
            return candidate;
        }
        return null;
    }

    private boolean isEscapePathOpen(Vec3 destination) {
        Vec3 start = m_20182_();
        Vec3 delta = destination.m_82546_(start);
        double distance = delta.m_82553_();
        if (distance < 0.8) {
            return false;
        }

        Vec3 direction = delta.m_82541_();
        if (AntiSenseiBarrierFieldEntity.isPathBlocked(m_9236_(), m_20191_(), start, destination)) {
            return false;
        }
        for (double traveled = 0.75D; traveled <= distance; traveled += 0.75D) {
            Vec3 point = start.m_82549_(direction.m_82490_(traveled));
            AABB movedBox = m_20191_().m_82383_(point.m_82546_(start));
            if (!m_9236_().m_45756_(this, movedBox.m_82400_(-0.02))) {
                return false;
            }
            if (AntiSenseiBarrierFieldEntity.isBlocked(m_9236_(), movedBox)) {
                return false;
            }
            if (countAntiSenseiHazardsNearby(point, 1, 1) > 0) {
                return false;
            }
        }
        return true;
    }

    private boolean breakEscapePath(Vec3 start, Vec3 end) {
        if (m_9236_() instanceof ServerLevel serverLevel) {
            Vec3 delta = end.m_82546_(start);
            double distance = delta.m_82553_();
            if (distance < 0.0001D) {
                return false;
            }
            Vec3 direction = delta.m_82541_();

            boolean brokeAny = false;
            BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
            for (double traveled = 0.6D; traveled <= Math.min(12.0D, distance); traveled += 0.75D) {
                Vec3 point = start.m_82549_(direction.m_82490_(traveled));
                int baseX = Mth.m_14107_(point.f_82479_);
                int baseY = Mth.m_14107_(point.f_82480_);
                int baseZ = Mth.m_14107_(point.f_82481_);
                for (int dy = -1; dy <= 1; dy++) {
                    cursor.m_122178_(baseX, baseY + dy, baseZ);
                    BlockState state = serverLevel.m_8055_(cursor);
                    if (state.m_60795_()
                            || state.m_60800_(serverLevel, cursor) < 0.0F
                            || state.m_60713_(ModBlocks.ANTI_SENSEI_BLOCK.get())
                            || AntiSenseiBarrierFieldEntity.isProtectedBlock(serverLevel, cursor)) {
                        continue;
                    }
                    serverLevel.m_46953_(cursor, false, this);
                    serverLevel.m_8767_(
                            ParticleTypes.f_123796_,
                            point.f_82479_,
                            point.f_82480_ + (dy * 0.2D),
                            point.f_82481_,
                            4,
                            0.14D,
                            0.14D,
                            0.14D,
                            0.03D);
                    brokeAny = true;
                }
            }
            return brokeAny;
        }
        return false;
    }

    private void activateFullDefenseMode() {
        setFullDefenseActive(true);
        fullDefenseTicks = 6000;
        fullDefenseCooldownTicks = 9600;
        m_20242_(true);
        this.f_19794_ = false;
        m_20256_(Vec3.f_82478_);
        m_21573_().m_26573_();
        m_6710_(null);
        hostileTicks = 0;
        supportTicks = 0;
        supportStudentId = null;
        supportThreatId = null;
        contactAnswerTicks = 0;
        stamina = 0.0F;
        fatigue = Mth.m_14036_(fatigue + 18.0F, 0.0F, 100.0F);
        spawnFullDefenseTransformation();
    }

    private void tickFullDefenseMode() {
        fullDefenseTicks = Math.max(0, fullDefenseTicks - 1);
        m_21573_().m_26573_();
        m_6710_(null);
        m_20256_(Vec3.f_82478_);
        this.f_19812_ = true;
        m_20242_(true);
        smoothedMovementSpeed = 0.0D;
        if (m_21051_(Attributes.f_22279_) != null) {
            m_21051_(Attributes.f_22279_).m_22100_(0.0D);
        }
        if (f_19797_ % 2 == 0) {
            m_5634_(0.16F);
        }
        fatigue = Math.max(0.0F, fatigue - 0.04F);
        stamina = 0.0F;
        if (fullDefenseTicks <= 0) {
            exitFullDefenseMode(false);
        }
    }

    private void exitFullDefenseMode(boolean immediateRecovery) {
        setFullDefenseActive(false);
        fullDefenseTicks = 0;
        m_20242_(false);
        this.f_19794_ = false;
        m_20256_(Vec3.f_82478_);
        if (immediateRecovery) {
            fullyRestoreBody();
            m_21153_(m_21233_());
            stamina = 45.0F;
            fatigue = 8.0F;
        } else {
            m_21153_(Math.max(m_21223_(), m_21233_() * 0.45F));
            stamina = Math.max(stamina, 8.0F);
            fatigue = Math.min(100.0F, fatigue + 18.0F);
        }
        postRegenerationTicks = Math.max(postRegenerationTicks, 80);
        flusterTicks = Math.max(flusterTicks, 40);
    }

    private void fullyRestoreBody() {
        for (KorosenseiBodyPart bodyPart : KorosenseiBodyPart.values()) {
            partIntegrity.put(bodyPart, 100.0F);
            partRecoveryTicks.put(bodyPart, 0);
            partDetached.put(bodyPart, false);
            syncPartIntegrity(bodyPart);
        }
    }

    private void spawnFullDefenseTransformation() {
        if (m_9236_() instanceof ServerLevel serverLevel) {
            Vec3 center = m_20182_().m_82520_(0.0D, m_20206_() * 0.30D, 0.0D);
            for (LivingEntity entity : m_9236_().m_6443_(
                    LivingEntity.class,
                    m_20191_().m_82400_(12.0D),
                    other -> other != this && other.m_6084_())) {
                Vec3 away = entity.m_20182_().m_82546_(center);
                if (away.m_82556_() < 0.0001D) {
                    away = new Vec3((this.f_19796_.m_188500_() - 0.5D) * 0.2D, 0.0D, (this.f_19796_.m_188500_() - 0.5D) * 0.2D);
                }
                Vec3 push = away.m_82541_()
                        .m_82490_(1.8D + Math.max(0.0D, 12.0D - Math.sqrt(away.m_82556_())) * 0.12D)
                        .m_82520_(0.0D, 0.55D, 0.0D);
                entity.m_20256_(entity.m_20184_().m_82549_(push));
                entity.f_19864_ = true;
            }
            serverLevel.m_8767_(ParticleTypes.f_123813_, center.f_82479_, center.f_82480_, center.f_82481_, 3, 1.6D, 0.6D, 1.6D, 0.01D);
            serverLevel.m_8767_(ParticleTypes.f_123777_, center.f_82479_, center.f_82480_, center.f_82481_, 80, 1.8D, 0.6D, 1.8D, 0.03D);
            serverLevel.m_8767_(ParticleTypes.f_123796_, center.f_82479_, center.f_82480_, center.f_82481_, 48, 1.4D, 0.4D, 1.4D, 0.02D);
            serverLevel.m_8767_(ParticleTypes.f_175829_, center.f_82479_, center.f_82480_, center.f_82481_, 24, 0.9D, 0.35D, 0.9D, 0.01D);
            m_9236_().m_5594_(null, m_20183_(), SoundEvents.f_11913_, m_5720_(), 2.5F, 0.75F);
        }
    }

    private void spawnFullDefenseDeflectParticles() {
        if (m_9236_() instanceof ServerLevel serverLevel && f_19797_ % 2 == 0) {
            double y = m_20186_() + m_20206_() * 0.14D;
            serverLevel.m_8767_(ParticleTypes.f_123796_, m_20185_(), y, m_20189_(), 4, 0.12D, 0.02D, 0.12D, 0.0D);
            serverLevel.m_8767_(ParticleTypes.f_175829_, m_20185_(), y, m_20189_(), 3, 0.08D, 0.02D, 0.08D, 0.0D);
        }
    }

    private void enforceSingleton() {
        if (f_19797_ % 20 == 0 && m_9236_().m_7654_() != null) {
            KorosenseiEntity primary = findUnique(m_9236_());
            if (primary != null && primary != this) {
                m_146870_();
            }
        }
    }

    private void tickSupportResponse() {
        if (supportTicks > 0) {
            supportTicks--;
        } else {
            supportStudentId = null;
            supportThreatId = null;
            resetSupportMovement(true);
        }
        contactAnswerTicks = Math.max(0, contactAnswerTicks - 1);

        if (f_19797_ % 6 == 0) {
            scanForProtectedStudents();
        }

        Player protectedStudent = resolveSupportStudent();
        LivingEntity supportThreat = resolveSupportThreat();
        if (protectedStudent == null || !protectedStudent.m_6084_()) {
            resetSupportMovement(true);
            return;
        }

        ProjectileInterceptPlan interceptPlan = findProjectileThreatToStudent(protectedStudent);
        if (interceptPlan != null) {
            rushToward(interceptPlan.interceptPoint().m_82520_(0.0D, 0.2D, 0.0D), protectedStudent, true);
            if (m_20238_(interceptPlan.interceptPoint()) < 3.2D) {
                interceptPlan.projectile().m_146870_();
                if (m_9236_() instanceof ServerLevel serverLevel) {
                    Vec3 impact = interceptPlan.interceptPoint();
                    serverLevel.m_8767_(ParticleTypes.f_123810_, impact.f_82479_, impact.f_82480_ + 0.55D, impact.f_82481_, 9, 0.18D, 0.18D, 0.18D, 0.0D);
                    serverLevel.m_8767_(ParticleTypes.f_123796_, impact.f_82479_, impact.f_82480_ + 0.50D, impact.f_82481_, 6, 0.14D, 0.10D, 0.14D, 0.0D);
                }
            }
            contactAnswerTicks = Math.max(contactAnswerTicks, 8);
            return;
        }

        if (supportThreat != null && supportThreat.m_6084_() && supportThreat != this) {
            m_6710_(supportThreat);
        }

        Vec3 destination;
        if (supportThreat != null && supportThreat.m_6084_()) {
            double threatDistanceToStudent = supportThreat.m_20270_(protectedStudent);
            destination = threatDistanceToStudent < 5.0D
                    ? computeShieldPosition(protectedStudent, supportThreat)
                    : supportThreat.m_20182_().m_82520_(0.0D, supportThreat.m_20206_() * 0.60D, 0.0D);
        } else {
            destination = computeSupportStandPosition(protectedStudent);
        }

        rushToward(destination, protectedStudent, supportThreat != null && supportThreat.m_6084_());

        if (supportThreat != null && supportThreat.m_6084_() && m_20270_(supportThreat) < 2.4D) {
            if (supportThreat instanceof Player player && tryCloseRangeDisarm(player, evaluateBehaviorState(player))) {
                return;
            }
            if (!executePrecisionStrike(supportThreat, evaluateBehaviorState(supportThreat), getThreatAnalysis(supportThreat))) {
                m_7327_(supportThreat);
                supportThreat.m_6469_(m_269291_().m_269333_(this), 6.0F + (float) m_21133_(Attributes.f_22281_));
            }
        }
    }

    private void tickStrategicIntelligence() {
        Iterator<Map.Entry<UUID, Integer>> iterator = threatSightTicks.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, Integer> entry = iterator.next();
            int updated = entry.getValue() - 1;
            if (updated <= 0) {
                iterator.remove();
            } else {
                entry.setValue(updated);
            }
        }

        if (f_19797_ % 3 == 0 || hostileTicks > 0) {
            scanProactiveThreats();
        }

        if (m_5448_() == null && hostileTicks > 0 && f_19797_ % 3 == 0) {
            LivingEntity fallbackThreat = findBestVisibleThreat();
            if (fallbackThreat != null) {
                m_6710_(fallbackThreat);
            }
        }
    }

    private void scanProactiveThreats() {
        AABB threatSearch = m_20191_().m_82400_(96.0D);
        Vec3 center = m_20182_().m_82520_(0.0D, m_20206_() * 0.58D, 0.0D);
        for (Player player : m_9236_().m_6443_(Player.class, threatSearch, LivingEntity::m_6084_)) {
            boolean antiSenseiArmed = isAntiSenseiThreat(player);

            float aimPressure = computeAimPressure(player, center);
            double distance = player.m_20270_(this);
            float shotUrgency = computeThreatShotUrgency(player, aimPressure, distance);
            boolean canSee = player.m_142582_(this);
            float awareness = computeThreatAwarenessFactor(player, distance, canSee);
            if (!antiSenseiArmed || !(antiSenseiArmed && canSee
                    && (aimPressure > 0.52F || distance < 24.0D || shotUrgency > 0.98F))) {
                continue;
            }

            recordThreat(player, true);

            int sightTicks = Math.min(
                    220,
                    threatSightTicks.getOrDefault(player.m_20148_(), 0) + Math.max(
                            1,
                            Mth.m_14143_((shotUrgency > 0.92F ? 5.0F : aimPressure > 0.90F ? 4.0F : 2.0F) * awareness)));
            threatSightTicks.put(player.m_20148_(), sightTicks);

            if (!KorosenseiCombatRules.isAuthorizedStudent(player) && (distance < 6.0D
                    || aimPressure > 0.94F - (awareness * 0.10F) && sightTicks > Mth.m_14143_(10.0F - awareness * 3.0F)
                    || getThreatAnalysis(player) > 0.64F && sightTicks > Mth.m_14143_(22.0F - awareness * 5.0F))) {
                registerUnauthorizedAggression(player);
            }

            float readLevel = Mth.m_14036_(
                    getThreatAnalysis(player) + getThreatWeaponRead(player) * 0.30F + getThreatTimingRead(player) * 0.40F + sightTicks / 60.0F,
                    0.0F,
                    1.45F);
            if (!shouldPreemptiveDodge(player, aimPressure, distance)) {
                continue;
            }
            if (sightTicks <= Mth.m_14143_(5.0F + (1.0F - awareness) * 7.0F) || getDodgingTicks() > 2 || stamina <= 4.0F) {
                continue;
            }

            DodgeStyle dodgeStyle = shotUrgency > 0.98F || sightTicks > 24
                    ? DodgeStyle.FRENZY
                    : DodgeStyle.NORMAL;
            int threatWeight = shotUrgency > 1.10F || readLevel > 0.95F ? 2 : 1;
            performDodge(player, predictThreatAnchor(player, center), dodgeStyle, threatWeight);
            return;
        }
    }

    private void tickTeacherSupportUtility() {
        if (f_19797_ % 6 != 0 || catastrophePhase != CatastrophePhase.IDLE || isFullDefenseActive()) {
            return;
        }

        AABB studentSearch = m_20191_().m_82400_(48.0);
        Player bestStudent = null;
        LivingEntity bestThreat = null;
        double bestScore = 0.0D;
        for (Player student : m_9236_().m_6443_(
                Player.class,
                studentSearch,
                player -> player.m_6084_()
                        && KorosenseiCombatRules.isAuthorizedStudent(player)
                        && KorosenseiCombatRules.isStudentAidEnabled(player))) {
            LivingEntity threat = findThreatToStudent(student);
            double distress = computeStudentDistress(student, threat);
            if (distress <= 0.0) {
                continue;
            }

            if (distress > bestScore) {
                bestScore = distress;
                bestStudent = student;
                bestThreat = threat;
            }
        }

        if (bestStudent != null && bestScore > 0.0) {
            if (bestScore >= 6.2D) {
                requestEmergencyEvacuation(bestStudent, bestThreat);
            }
            requestProtection(bestStudent, bestThreat);
            if (m_20280_(bestStudent) <= 10.0) {
                stabilizeStudent(bestStudent);
            }
        }
    }

    private double computeStudentDistress(Player student, @Nullable LivingEntity threat) {
        if (!shouldProtectStudent(student, threat)) {
            return 0.0D;
        }

        double distress = 0.0D;
        double dropDanger = computeDropDanger(student);
        double conditionBurden = computeStudentConditionBurden(student);
        if (student.m_21223_() <= 8.0F) {
            distress += 3.0D + (8.0F - student.m_21223_()) * 0.9D;
        }
        if (student.m_20094_() > 0) {
            distress += 2.8D;
        }
        if (student.f_19789_ > 6.0F) {
            distress += Math.min(4.2D, (student.f_19789_ - 6.0F) * 0.45D);
        }
        distress += dropDanger;
        if (student.m_5842_()) {
            distress += 2.0D;
        }
        distress += conditionBurden;
        if (threat != null && threat.m_6084_()) {
            distress += 1.4D;
            distress += Math.max(0.0D, 3.2D - student.m_20270_(threat) * 0.22D);
            if (isAntiSenseiThreat(threat)) {
                distress += 1.6D;
            }
        }

        distress -= Math.sqrt(m_20280_(student)) * 0.03D;
        return distress;
    }

    private boolean shouldProtectStudent(Player student, @Nullable LivingEntity threat) {
        if (!KorosenseiCombatRules.isStudentAidEnabled(student)) {
            return false;
        }
        if (computeStudentConditionBurden(student) >= 2.2D) {
            return true;
        }
        if (student.m_21223_() <= 8.0F) {
            return true;
        }
        if (student.m_20094_() > 0 || student.f_19789_ > 8.0F || student.m_5842_() || computeDropDanger(student) >= 2.4D) {
            return true;
        }
        return threat != null && threat.m_6084_() && student.m_21223_() <= 8.0F && student.m_20270_(threat) < 5.0;
    }
}
