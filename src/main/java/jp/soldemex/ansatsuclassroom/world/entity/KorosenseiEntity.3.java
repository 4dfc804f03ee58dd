package jp.soldemex.ansatsuclassroom.world.entity;
import java.util.UUID;
import jp.soldemex.ansatsuclassroom.world.util.KorosenseiCombatRules;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public final class KorosenseiEntity extends PathfinderMob {
    private float globalAnalysis;
    private float fatigue;
    private float stamina = 100.0F;
    private int flusterTicks;
    private int showoffTicks;
    private int restraintTicks;
    private int hostileTicks;
    private int supportTicks;
    private int contactAnswerTicks;
    private int revivalSupportTicks;
    private int vendettaTicks;
    private int vendettaRespawnCharges;
    private int captureTicks;
    @Nullable
    private UUID hostileTargetId;
    @Nullable
    private UUID vendettaTargetId;
    @Nullable
    private UUID vendettaPlayerId;
    private boolean relentlessVendetta;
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
    @Nullable
    private UUID rapidResponseTargetId;
    private int rapidResponseTicks;
    @Nullable
    private UUID capturedTargetId;
    private boolean captureLethal;
    private long catastropheCountdown = -1L;
    private CatastrophePhase catastrophePhase = CatastrophePhase.IDLE;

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
            return this.serializedId;
        }
    }

    public boolean applyPuzzlePanic(@Nullable Entity source) {
        this.recordThreat(source, false);
        this.considerUnauthorizedAggression(source);
        this.flusterTicks = Math.max(this.flusterTicks, 160);
        this.showoffTicks = 0;
        this.globalAnalysis = Math.max(0.0F, this.globalAnalysis - 0.06F);
        this.stamina = Math.max(0.0F, this.stamina - 5.0F);
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(ParticleTypes.f_123769_, this.m_20185_(), this.m_20186_() + this.m_20206_() * 0.72, this.m_20189_(), 16, 0.35, 0.35, 0.35, 0.02);
            serverLevel.m_8767_(ParticleTypes.f_123792_, this.m_20185_(), this.m_20186_() + this.m_20206_() * 0.86, this.m_20189_(), 6, 0.20, 0.25, 0.20, 0.01);
        }
        this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_12507_, this.m_5720_(), 0.7F, 1.05F);
        return true;
    }

    public void registerUnauthorizedAggression(Entity entity) {
        if (!(entity instanceof LivingEntity living) || living == this) {
            return;
        }
        this.registerSeriousHostility(living, 20 * 60);
    }

    public void registerSeriousHostility(LivingEntity target, int durationTicks) {
        if (target == this || !target.m_6084_()) {
            return;
        }
        this.hostileTicks = Math.max(this.hostileTicks, durationTicks);
        this.hostileTargetId = target.m_20148_();
        this.m_6710_(target);
    }

    public void beginRevivalSupport(Player student, @Nullable LivingEntity culprit) {
        if (!student.m_6084_() || student.m_9236_() != this.m_9236_()) {
            return;
        }
        this.supportStudentId = student.m_20148_();
        this.supportTicks = Math.max(this.supportTicks, 320);
        this.revivalSupportTicks = Math.max(this.revivalSupportTicks, 240);
        this.contactAnswerTicks = Math.max(this.contactAnswerTicks, 80);
        if (culprit != null && culprit.m_6084_()) {
            this.supportThreatId = culprit.m_20148_();
            this.registerSeriousHostility(culprit, 25 * 60);
        }
    }

    public void onStudentRevived(Player student, @Nullable LivingEntity culprit) {
        this.beginRevivalSupport(student, culprit);
        if (culprit != null && culprit.m_6084_()) {
            this.vendettaTargetId = culprit.m_20148_();
            this.vendettaTicks = Math.max(this.vendettaTicks, 900);
            this.registerSeriousHostility(culprit, 30 * 60);
        }
        this.showoffTicks = 0;
        this.flusterTicks = Math.max(0, this.flusterTicks - 20);
    }

    public void onStudentKilled(ClassEStudentEntity student, @Nullable LivingEntity culprit) {
        if (culprit == null || culprit == this || !culprit.m_6084_()) {
            return;
        }
        this.relentlessVendetta = true;
        this.vendettaTargetId = culprit.m_20148_();
        this.vendettaPlayerId = culprit instanceof Player ? culprit.m_20148_() : null;
        this.vendettaRespawnCharges = culprit instanceof Player ? 3 : 0;
        this.hostileTargetId = culprit.m_20148_();
        this.vendettaTicks = Integer.MAX_VALUE;
        this.hostileTicks = Integer.MAX_VALUE;
        this.supportTicks = Math.max(this.supportTicks, 20 * 30);
        this.contactAnswerTicks = Math.max(this.contactAnswerTicks, 200);
        this.supportStudentId = null;
        this.supportThreatId = null;
        this.emergencyStudentId = null;
        this.emergencyThreatId = null;
        this.emergencyEvacTicks = 0;
        this.rapidResponseTargetId = null;
        this.rapidResponseTicks = 0;
        this.captureTicks = 0;
        this.captureLethal = true;
        this.capturedTargetId = null;
        this.showoffTicks = 0;
        this.flusterTicks = 0;
        this.m_6710_(culprit);
        this.m_21573_().m_26573_();
    }

    public void onVendettaTargetDown(Player player) {
        if (!this.relentlessVendetta || this.vendettaTargetId == null || !this.vendettaTargetId.equals(player.m_20148_())) {
            return;
        }
        if (this.vendettaRespawnCharges > 0) {
            --this.vendettaRespawnCharges;
        }
        this.hostileTargetId = player.m_20148_();
        this.hostileTicks = Math.max(this.hostileTicks, 400);
        this.vendettaTicks = Math.max(this.vendettaTicks, 600);
        this.m_6710_(null);
        this.m_21573_().m_26573_();
    }

    public void setCatastropheCountdown(long catastropheCountdown) {
        this.catastropheCountdown = catastropheCountdown;
        if (catastropheCountdown < 0L) {
            this.catastrophePhase = CatastrophePhase.IDLE;
            this.m_20242_(false);
            this.f_19794_ = false;
        }
    }

    public boolean answerPhoneCall(Player caller) {
        if (!caller.m_6084_() || caller.m_9236_() != this.m_9236_()) {
            return false;
        }
        boolean freshCall = !caller.m_20148_().equals(this.rapidResponseTargetId)
                || this.rapidResponseTicks <= 20;
        this.supportStudentId = caller.m_20148_();
        this.supportThreatId = null;
        this.supportTicks = Math.max(this.supportTicks, 360);
        this.contactAnswerTicks = 160;
        this.rapidResponseTargetId = caller.m_20148_();
        this.rapidResponseTicks = 600;
        this.m_6710_(null);
        this.m_21573_().m_26573_();
        if (freshCall) {
            this.m_9236_().m_5594_(null, this.m_20183_(), (SoundEvent) SoundEvents.f_12211_.m_203334_(),
                    this.m_5720_(), 0.8F, 1.7F);
        }
        return true;
    }

    public void requestProtection(Player student, @Nullable LivingEntity threat) {
        if (!student.m_6084_() || student.m_9236_() != this.m_9236_() || !KorosenseiCombatRules.isAuthorizedStudent(student)) {
            return;
        }
        this.supportStudentId = student.m_20148_();
        this.supportThreatId = threat != null && threat.m_6084_() ? threat.m_20148_() : null;
        this.supportTicks = Math.max(this.supportTicks, 200);
        this.contactAnswerTicks = Math.max(this.contactAnswerTicks, 60);
        if (threat != null && threat.m_6084_() && threat != this) {
            this.m_6710_(threat);
        }
    }

    public void requestEmergencyEvacuation(Player student, @Nullable LivingEntity threat) {
        if (!student.m_6084_() || student.m_9236_() != this.m_9236_() || !KorosenseiCombatRules.isAuthorizedStudent(student)) {
            return;
        }
        this.emergencyStudentId = student.m_20148_();
        this.emergencyThreatId = threat != null && threat.m_6084_() ? threat.m_20148_() : null;
        this.emergencyEvacTicks = Math.max(this.emergencyEvacTicks, 240);
        Vec3 destination = this.computeEmergencyDestination(student, threat);
        this.emergencyDestinationX = destination.f_82479_;
        this.emergencyDestinationY = destination.f_82480_;
        this.emergencyDestinationZ = destination.f_82481_;
        this.supportStudentId = student.m_20148_();
        this.supportThreatId = threat != null && threat.m_6084_() ? threat.m_20148_() : null;
        this.supportTicks = Math.max(this.supportTicks, 280);
        this.contactAnswerTicks = Math.max(this.contactAnswerTicks, 100);
        this.m_21573_().m_26573_();
    }

    public boolean applyCaptureNet(@Nullable Entity source, int durationTicks, float damageFactor) {
        if (this.m_9236_().f_46443_ || this.catastrophePhase != CatastrophePhase.IDLE) {
            return false;
        }
        if (this.isFullDefenseActive()) {
            this.spawnFullDefenseDeflectParticles();
            return false;
        }
        this.recordThreat(source, true);
        this.considerUnauthorizedAggression(source);
        this.restraintTicks = Math.max(this.restraintTicks, durationTicks);
        this.flusterTicks = Math.max(this.flusterTicks, 100);
        this.m_20256_(Vec3.f_82478_);
        this.m_21573_().m_26573_();
        this.breakPart(this.selectRandomBreakablePart(), Math.max(0.8F, damageFactor));
        float actualDamage = this.m_21233_() * (0.045F + damageFactor * 0.050F);
        if (this.shouldEnterFullDefenseForIncoming(actualDamage)) {
            this.activateFullDefenseMode();
            return false;
        }
        if (this.tryWallBurstEscape(source, source != null ? source.m_20182_() : null, actualDamage)) {
            return false;
        }
        boolean damaged = super.m_6469_(
                source instanceof LivingEntity living
                        ? this.m_269291_().m_269333_(living)
                        : this.m_269291_().m_269425_(),
                actualDamage
        );
        if (damaged) {
            this.f_19802_ = 0;
            this.stabilizeAfterImpact();
            this.fatigue = Mth.m_14036_(this.fatigue + 10.0F + damageFactor * 10.0F, 0.0F, 100.0F);
            this.stamina = Math.max(0.0F, this.stamina - (10.0F + damageFactor * 8.0F));
        }
        return damaged;
    }

    public boolean applyAntiSenseiBlockContact(@Nullable Entity source) {
        if (this.m_9236_().f_46443_ || this.catastrophePhase != CatastrophePhase.IDLE) {
            return false;
        }
        if (this.isFullDefenseActive()) {
            this.spawnFullDefenseDeflectParticles();
            return false;
        }
        this.recordThreat(source, true);
        this.considerUnauthorizedAggression(source);
        this.breakPart(this.selectRandomBreakablePart(), 1.0F);
        this.restraintTicks = Math.max(this.restraintTicks, 6);
        this.flusterTicks = Math.max(this.flusterTicks, 60);
        this.fatigue = Mth.m_14036_(this.fatigue + 9.0F, 0.0F, 100.0F);
        this.stamina = Math.max(0.0F, this.stamina - 8.0F);
        float blockDamage = this.m_21233_() * 0.035F;
        if (this.shouldEnterFullDefenseForIncoming(blockDamage)) {
            this.activateFullDefenseMode();
            return false;
        }
        if (this.tryWallBurstEscape(source, source != null ? source.m_20182_() : null, blockDamage)) {
            return false;
        }
        boolean damaged = super.m_6469_(
                source instanceof LivingEntity living
                        ? this.m_269291_().m_269333_(living)
                        : this.m_269291_().m_269425_(),
                blockDamage
        );
        if (damaged) {
            this.f_19802_ = 0;
            this.stabilizeAfterImpact();
        }
        return damaged;
    }

    private void stabilizeAfterImpact() {
        Vec3 motion = this.m_20184_();
        double horizontalSpeed = Math.sqrt(motion.f_82479_ * motion.f_82479_ + motion.f_82481_ * motion.f_82481_);
        double dampXz = horizontalSpeed > 0.16 ? 0.10 : 0.22;
        double dampY = motion.f_82480_ > 0.0 ? Math.min(0.05, motion.f_82480_ * 0.18) : Math.max(-0.08, motion.f_82480_ * 0.35);
        this.m_20334_(motion.f_82479_ * dampXz, dampY, motion.f_82481_ * dampXz);
        this.f_19812_ = false;
        this.f_19864_ = false;
    }

    private float computeNonAntiSenseiChipDamage(DamageSource source, float originalAmount) {
        if (originalAmount <= 0.0F) {
            return 0.0F;
        }
        float projectileBonus = source.m_7640_() instanceof Projectile ? 0.22F : 0.08F;
        float meleeBonus = source.m_7639_() instanceof LivingEntity ? 0.12F : 0.0F;
        return Mth.m_14036_(originalAmount * 0.035F + projectileBonus + meleeBonus, 0.22F, 1.85F);
    }

    public boolean tryEmergencyStudentInterception(LivingEntity student, DamageSource source, float incomingDamage) {
        if (this.m_9236_().f_46443_
                || !student.m_6084_()
                || student.m_9236_() != this.m_9236_()
                || this.isFullDefenseActive()
                || this.catastrophePhase != CatastrophePhase.IDLE) {
            return false;
        }
        if (this.m_20280_(student) > 100.0) {
            return false;
        }

        Entity direct = source.m_7640_();
        LivingEntity attacker = source.m_7639_() instanceof LivingEntity living ? living : null;
        Vec3 studentCenter = student.m_20182_().m_82520_(0.0, student.m_20206_() * 0.52, 0.0);
        Vec3 threatCenter = direct != null
                ? direct.m_20182_()
                : (attacker != null ? attacker.m_20182_().m_82520_(0.0, attacker.m_20206_() * 0.55, 0.0) : source.m_7270_());
        if (threatCenter == null) {
            return false;
        }

        Vec3 intercept = this.computeCloseGuardInterceptPosition(student, threatCenter);
        if (!this.tryPhysicalDodgeMove(this.m_20182_(), intercept)) {
            Vec3 fallback = this.snapCandidateToTerrain(studentCenter.m_165921_(threatCenter, 0.22));
            this.m_7678_(fallback.f_82479_, fallback.f_82480_, fallback.f_82481_, this.m_146908_(), this.m_146909_());
        }
        this.m_183634_();
        this.stamina = Math.max(0.0F, this.stamina - 2.5F);
        this.contactAnswerTicks = Math.max(this.contactAnswerTicks, 18);
        this.supportTicks = Math.max(this.supportTicks, 20 * 6);
        this.setDodgingTicks(Math.max(this.getDodgingTicks(), 8));
        this.setDodgeStyle(DodgeStyle.FRENZY);
        this.setDodgeSide(0);
        this.setDodgeEventId(this.getDodgeEventId() + 1);
        this.discardIncomingProjectile(direct);

        if (attacker != null && attacker != this) {
            this.registerSeriousHostility(attacker, 20 * 30);
            attacker.m_147240_(1.1F + incomingDamage * 0.08F, this.m_20185_() - attacker.m_20185_(), this.m_20189_() - attacker.m_20189_());
            attacker.m_6469_(this.m_269291_().m_269333_(this), Math.min(8.0F, 2.0F + incomingDamage * 0.4F));
        }
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            Vec3 effect = studentCenter.m_165921_(threatCenter, 0.25);
            serverLevel.m_8767_(ParticleTypes.f_123810_, effect.f_82479_, effect.f_82480_, effect.f_82481_,
                    10, 0.2, 0.24, 0.2, 0.0);
            serverLevel.m_8767_(ParticleTypes.f_123796_, effect.f_82479_, effect.f_82480_, effect.f_82481_,
                    8, 0.16, 0.16, 0.16, 0.01);
            serverLevel.m_8767_(ParticleTypes.f_175830_, effect.f_82479_, effect.f_82480_, effect.f_82481_,
                    4, 0.12, 0.12, 0.12, 0.01);
        }
        return true;
    }

    @Nullable
    public static KorosenseiEntity findUnique(Level level) {
        if (level.m_7654_() == null) {
            return null;
        }

        KorosenseiEntity result = null;
        AABB searchArea = new AABB(-3.0E7, -2048.0, -3.0E7, 3.0E7, 4096.0, 3.0E7);
        for (ServerLevel serverLevel : level.m_7654_().m_129785_()) {
            for (KorosenseiEntity candidate : serverLevel.m_6443_(KorosenseiEntity.class, searchArea, LivingEntity::m_6084_)) {
                if (result == null || candidate.f_19797_ > result.f_19797_) {
                    result = candidate;
                }
            }
        }
        return result;
    }

    @Nullable
    private Player resolveRapidResponseTarget() {
        if (this.rapidResponseTargetId == null || !(this.m_9236_() instanceof ServerLevel serverLevel)) {
            return null;
        }
        return serverLevel.m_7654_().m_6846_().m_11259_(this.rapidResponseTargetId);
    }

    @Nullable
    private LivingEntity resolveTrackedLiving(@Nullable UUID targetId) {
        if (targetId == null || !(this.m_9236_() instanceof ServerLevel serverLevel)) {
            return null;
        }
        Entity entity = serverLevel.m_8791_(targetId);
        if (entity instanceof LivingEntity living && living.m_6084_()) {
            return living;
        }
        Player player = serverLevel.m_7654_().m_6846_().m_11259_(targetId);
        return player != null && player.m_6084_() && player.m_9236_() == this.m_9236_() ? player : null;
    }

    private boolean tickCaptureTarget() {
        if (this.captureTicks <= 0) {
            this.capturedTargetId = null;
            this.captureLethal = false;
            return false;
        }

        LivingEntity target = this.resolveTrackedLiving(this.capturedTargetId);
        if (target == null || !target.m_6084_()) {
            this.releaseCapture(false);
            return false;
        }

        --this.captureTicks;
        this.m_6710_(target);
        this.m_21573_().m_26573_();
        this.m_21391_(target, 180.0F, 180.0F);

        Vec3 forward = this.m_20154_();
        Vec3 horizontalForward = new Vec3(forward.f_82479_, 0.0, forward.f_82481_);
        if (horizontalForward.m_82556_() < 0.0001) {
            horizontalForward = new Vec3(0.0, 0.0, 1.0);
        } else {
            horizontalForward = horizontalForward.m_82541_();
        }
        Vec3 anchor = this.m_20182_().m_82549_(horizontalForward.m_82490_(1.15)).m_82520_(0.0, 0.22, 0.0);
        target.m_6021_(anchor.f_82479_, anchor.f_82480_, anchor.f_82481_);
        target.m_20256_(Vec3.f_82478_);
        target.f_19789_ = 0.0F;
        this.contactAnswerTicks = Math.max(this.contactAnswerTicks, 6);
        this.hostileTicks = Math.max(this.hostileTicks, 20);

        if (target.m_21324_(0.0F) > 0.3F && this.captureTicks < 320 && this.f_19796_.m_188501_() < 0.10F) {
            this.releaseCapture(true);
            return false;
        }

        if (this.m_9236_() instanceof ServerLevel serverLevel && this.f_19797_ % 6 == 0) {
            Vec3 center = anchor.m_82520_(0.0, target.m_20206_() * 0.45, 0.0);
            serverLevel.m_8767_(ParticleTypes.f_123810_, center.f_82479_, center.f_82480_, center.f_82481_,
                    4, 0.22, 0.32, 0.22, 0.0);
            serverLevel.m_8767_(ParticleTypes.f_123796_, center.f_82479_, center.f_82480_, center.f_82481_,
                    2, 0.12, 0.18, 0.12, 0.0);
        }

        if (this.captureTicks % 20 == 0) {
            float squeezeDamage = this.captureLethal ? 2.4F : 1.0F;
            target.m_6469_(this.m_269291_().m_269333_(this), squeezeDamage);
        }

        if (this.captureTicks <= 0) {
            boolean lethal = this.captureLethal && !this.hasProtectedWitnessNearby(18.0) && !KorosenseiCombatRules.wearsStudentId(target);
            if (lethal) {
                target.m_6074_();
            }
            this.releaseCapture(false);
        }
        return true;
    }

    private void startCapture(LivingEntity target, boolean lethal) {
        this.capturedTargetId = target.m_20148_();
        this.captureTicks = 20 * 20;
        this.captureLethal = lethal;
        this.contactAnswerTicks = Math.max(this.contactAnswerTicks, 40);
        this.flusterTicks = Math.max(this.flusterTicks, lethal ? 0 : 10);
        this.m_21573_().m_26573_();
        this.m_6710_(target);
    }

    private void releaseCapture(boolean escaped) {
        this.capturedTargetId = null;
        this.captureTicks = 0;
        this.captureLethal = false;
        if (escaped) {
            this.flusterTicks = Math.max(this.flusterTicks, 20);
            this.contactAnswerTicks = 0;
        }
    }

    private boolean tickRapidResponse() {
        if (this.rapidResponseTicks <= 0) {
            this.rapidResponseTargetId = null;
            return false;
        }
        --this.rapidResponseTicks;

        Player target = this.resolveRapidResponseTarget();
        if (target == null || !target.m_6084_()) {
            this.rapidResponseTargetId = null;
            return false;
        }

        Vec3 destination = target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.48, 0.0);
        double distanceSqr = this.m_20280_(target);
        if (distanceSqr <= 16.0) {
            this.rapidResponseTicks = 0;
            this.rapidResponseTargetId = null;
            this.resetSupportMovement(true);
            this.requestProtection(target, this.findThreatToStudent(target));
            return false;
        }

        this.rushRapidResponse(destination, target);
        this.contactAnswerTicks = Math.max(this.contactAnswerTicks, 16);
        this.supportStudentId = target.m_20148_();
        return true;
    }

}
