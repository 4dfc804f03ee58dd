package jp.soldemex.ansatsuclassroom.world.entity;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public final class KorosenseiEntity extends PathfinderMob {

    private static final EntityDataAccessor<Integer> DODGING_TICKS = SynchedEntityData.m_135353_(
            KorosenseiEntity.class,
            EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DODGE_STYLE = SynchedEntityData.m_135353_(
            KorosenseiEntity.class,
            EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DODGE_SIDE = SynchedEntityData.m_135353_(
            KorosenseiEntity.class,
            EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DODGE_EVENT_ID = SynchedEntityData.m_135353_(
            KorosenseiEntity.class,
            EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> EXPRESSION = SynchedEntityData.m_135353_(KorosenseiEntity.class,
            EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> FULL_DEFENSE = SynchedEntityData.m_135353_(KorosenseiEntity.class,
            EntityDataSerializers.f_135035_);
    private final EnumMap<KorosenseiBodyPart, Float> partIntegrity = new EnumMap<>(KorosenseiBodyPart.class);
    private final EnumMap<KorosenseiBodyPart, Integer> partRecoveryTicks = new EnumMap<>(KorosenseiBodyPart.class);
    private final EnumMap<KorosenseiBodyPart, Boolean> partDetached = new EnumMap<>(KorosenseiBodyPart.class);
    private final Map<UUID, Float> threatAnalysis = new HashMap<>();
    private final Map<UUID, Float> threatWeaponRead = new HashMap<>();
    private final Map<UUID, Float> threatTimingRead = new HashMap<>();
    private final Map<UUID, Float> threatStrafeBias = new HashMap<>();
    private float globalAnalysis;
    private float fatigue;
    private float stamina = 100.0F;
    private int rigidTicks;
    private int flusterTicks;
    private int showoffTicks;
    private int postRegenerationTicks;
    private int saltTicks;
    private int vehicleSicknessTicks;
    private int restraintTicks;
    private int summerFatigueTicks;
    private int hostileTicks;
    private int supportTicks;
    private int contactAnswerTicks;
    private int specialBeamTicks;
    private int revivalSupportTicks;
    private int vendettaTicks;
    private int vendettaRespawnCharges;
    private int captureTicks;
    private int fullDefenseTicks;
    private int fullDefenseCooldownTicks;
    private int precisionStrikeCooldownTicks;
    private int assaultCommitTicks;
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
    private double catastropheGroundY;

    private enum CatastrophePhase {
        IDLE,
        ASCENT,
        DIVE
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128350_("GlobalAnalysis", globalAnalysis);
        tag.m_128350_("Fatigue", fatigue);
        tag.m_128350_("Stamina", stamina);
        tag.m_128405_("RigidTicks", rigidTicks);
        tag.m_128405_("FlusterTicks", flusterTicks);
        tag.m_128405_("ShowoffTicks", showoffTicks);
        tag.m_128405_("PostRegenerationTicks", postRegenerationTicks);
        tag.m_128405_("SaltTicks", saltTicks);
        tag.m_128405_("VehicleSicknessTicks", vehicleSicknessTicks);
        tag.m_128405_("RestraintTicks", restraintTicks);
        tag.m_128405_("SummerFatigueTicks", summerFatigueTicks);
        tag.m_128405_("HostileTicks", hostileTicks);
        tag.m_128405_("SupportTicks", supportTicks);
        tag.m_128405_("ContactAnswerTicks", contactAnswerTicks);
        tag.m_128405_("SpecialBeamTicks", specialBeamTicks);
        tag.m_128405_("RevivalSupportTicks", revivalSupportTicks);
        tag.m_128405_("VendettaTicks", vendettaTicks);
        tag.m_128405_("VendettaRespawnCharges", vendettaRespawnCharges);
        tag.m_128405_("CaptureTicks", captureTicks);
        tag.m_128379_("CaptureLethal", captureLethal);
        tag.m_128405_("FullDefenseTicks", fullDefenseTicks);
        tag.m_128405_("FullDefenseCooldownTicks", fullDefenseCooldownTicks);
        tag.m_128405_("PrecisionStrikeCooldownTicks", precisionStrikeCooldownTicks);
        tag.m_128405_("AssaultCommitTicks", assaultCommitTicks);
        tag.m_128379_("RelentlessVendetta", relentlessVendetta);
        if (hostileTargetId != null) {
            tag.m_128362_("HostileTarget", hostileTargetId);
        }
        if (vendettaTargetId != null) {
            tag.m_128362_("VendettaTarget", vendettaTargetId);
        }
        if (vendettaPlayerId != null) {
            tag.m_128362_("VendettaPlayer", vendettaPlayerId);
        }
        if (supportStudentId != null) {
            tag.m_128362_("SupportStudent", supportStudentId);
        }
        if (supportThreatId != null) {
            tag.m_128362_("SupportThreat", supportThreatId);
        }
        if (emergencyStudentId != null) {
            tag.m_128362_("EmergencyStudent", emergencyStudentId);
        }
        if (emergencyThreatId != null) {
            tag.m_128362_("EmergencyThreat", emergencyThreatId);
        }
        tag.m_128405_("EmergencyEvacTicks", emergencyEvacTicks);
        tag.m_128347_("EmergencyDestinationX", emergencyDestinationX);
        tag.m_128347_("EmergencyDestinationY", emergencyDestinationY);
        tag.m_128347_("EmergencyDestinationZ", emergencyDestinationZ);
        if (rapidResponseTargetId != null) {
            tag.m_128362_("RapidResponseTarget", rapidResponseTargetId);
        }
        if (capturedTargetId != null) {
            tag.m_128362_("CapturedTarget", capturedTargetId);
        }
        tag.m_128405_("RapidResponseTicks", rapidResponseTicks);
        tag.m_128356_("CatastropheCountdown", catastropheCountdown);
        tag.m_128359_("CatastrophePhase", catastrophePhase.name());
        tag.m_128347_("CatastropheGroundY", catastropheGroundY);
        CompoundTag partTag = new CompoundTag();
        CompoundTag recoveryTag = new CompoundTag();
        CompoundTag detachedTag = new CompoundTag();
        for (KorosenseiBodyPart bodyPart : KorosenseiBodyPart.values()) {
            partTag.m_128350_(bodyPart.id(), partIntegrity.get(bodyPart));
            recoveryTag.m_128405_(bodyPart.id(), partRecoveryTicks.get(bodyPart));
            detachedTag.m_128379_(bodyPart.id(), partDetached.get(bodyPart));
        }
        tag.m_128365_("PartIntegrity", partTag);
        tag.m_128365_("PartRecovery", recoveryTag);
        tag.m_128365_("PartDetached", detachedTag);

        ListTag analysisTag = new ListTag();
        for (Map.Entry<UUID, Float> entry : threatAnalysis.entrySet()) {
            CompoundTag entryTag = new CompoundTag();
            entryTag.m_128362_("Target", entry.getKey());
            entryTag.m_128350_("Value", entry.getValue());
            analysisTag.add(entryTag);
        }
        tag.m_128365_("ThreatAnalysis", analysisTag);
        tag.m_128365_("ThreatWeaponRead", serializeThreatReadMap(threatWeaponRead));
        tag.m_128365_("ThreatTimingRead", serializeThreatReadMap(threatTimingRead));
        tag.m_128365_("ThreatStrafeBias", serializeThreatReadMap(threatStrafeBias));
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);

        initializePartState();
        globalAnalysis = tag.m_128457_("GlobalAnalysis");
        fatigue = tag.m_128457_("Fatigue");
        stamina = tag.m_128441_("Stamina") ? tag.m_128457_("Stamina") : 100.0F;
        rigidTicks = tag.m_128451_("RigidTicks");
        flusterTicks = tag.m_128451_("FlusterTicks");
        showoffTicks = tag.m_128451_("ShowoffTicks");
        postRegenerationTicks = tag.m_128451_("PostRegenerationTicks");
        saltTicks = tag.m_128451_("SaltTicks");
        vehicleSicknessTicks = tag.m_128451_("VehicleSicknessTicks");
        restraintTicks = tag.m_128451_("RestraintTicks");
        summerFatigueTicks = tag.m_128451_("SummerFatigueTicks");
        hostileTicks = tag.m_128451_("HostileTicks");
        supportTicks = tag.m_128451_("SupportTicks");
        contactAnswerTicks = tag.m_128451_("ContactAnswerTicks");
        specialBeamTicks = tag.m_128451_("SpecialBeamTicks");
        revivalSupportTicks = tag.m_128451_("RevivalSupportTicks");
        vendettaTicks = tag.m_128451_("VendettaTicks");
        vendettaRespawnCharges = tag.m_128451_("VendettaRespawnCharges");
        captureTicks = tag.m_128451_("CaptureTicks");
        captureLethal = tag.m_128471_("CaptureLethal");
        fullDefenseTicks = tag.m_128451_("FullDefenseTicks");
        fullDefenseCooldownTicks = tag.m_128451_("FullDefenseCooldownTicks");
        precisionStrikeCooldownTicks = tag.m_128451_("PrecisionStrikeCooldownTicks");
        assaultCommitTicks = tag.m_128451_("AssaultCommitTicks");
        relentlessVendetta = tag.m_128471_("RelentlessVendetta");
        hostileTargetId = tag.m_128403_("HostileTarget") ? tag.m_128342_("HostileTarget") : null;
        vendettaTargetId = tag.m_128403_("VendettaTarget") ? tag.m_128342_("VendettaTarget") : null;
        vendettaPlayerId = tag.m_128403_("VendettaPlayer") ? tag.m_128342_("VendettaPlayer") : null;
        supportStudentId = tag.m_128403_("SupportStudent") ? tag.m_128342_("SupportStudent") : null;
        supportThreatId = tag.m_128403_("SupportThreat") ? tag.m_128342_("SupportThreat") : null;
        emergencyStudentId = tag.m_128403_("EmergencyStudent") ? tag.m_128342_("EmergencyStudent") : null;
        emergencyThreatId = tag.m_128403_("EmergencyThreat") ? tag.m_128342_("EmergencyThreat") : null;
        emergencyEvacTicks = tag.m_128451_("EmergencyEvacTicks");
        emergencyDestinationX = tag.m_128459_("EmergencyDestinationX");
        emergencyDestinationY = tag.m_128459_("EmergencyDestinationY");
        emergencyDestinationZ = tag.m_128459_("EmergencyDestinationZ");
        rapidResponseTargetId = tag.m_128403_("RapidResponseTarget") ? tag.m_128342_("RapidResponseTarget") : null;
        rapidResponseTicks = tag.m_128451_("RapidResponseTicks");
        capturedTargetId = tag.m_128403_("CapturedTarget") ? tag.m_128342_("CapturedTarget") : null;
        catastropheCountdown = tag.m_128454_("CatastropheCountdown");
        if (tag.m_128441_("CatastrophePhase")) {
            catastrophePhase = CatastrophePhase.valueOf(tag.m_128461_("CatastrophePhase"));
        }
        catastropheGroundY = tag.m_128459_("CatastropheGroundY");

        if (tag.m_128425_("PartIntegrity", 10)) {
            CompoundTag partTag = tag.m_128469_("PartIntegrity");
            for (KorosenseiBodyPart bodyPart : KorosenseiBodyPart.values()) {
                if (partTag.m_128441_(bodyPart.id())) {
                    partIntegrity.put(bodyPart, partTag.m_128457_(bodyPart.id()));
                }
            }
        }
        if (tag.m_128425_("PartRecovery", 10)) {
            CompoundTag recoveryTag = tag.m_128469_("PartRecovery");
            for (KorosenseiBodyPart bodyPart : KorosenseiBodyPart.values()) {
                if (recoveryTag.m_128441_(bodyPart.id())) {
                    partRecoveryTicks.put(bodyPart, recoveryTag.m_128451_(bodyPart.id()));
                }
            }
        }
        if (tag.m_128425_("PartDetached", 10)) {
            CompoundTag detachedTag = tag.m_128469_("PartDetached");
            for (KorosenseiBodyPart bodyPart : KorosenseiBodyPart.values()) {
                if (detachedTag.m_128441_(bodyPart.id())) {
                    partDetached.put(bodyPart, detachedTag.m_128471_(bodyPart.id()));
                }
            }
        }
        syncAllPartIntegrities();
        setFullDefenseActive(fullDefenseTicks > 0);
        if (fullDefenseTicks > 0) {
            m_20242_(true);
            m_20256_(Vec3.f_82478_);
        }

        threatAnalysis.clear();
        if (tag.m_128425_("ThreatAnalysis", 9)) {
            ListTag analysisTag = tag.m_128437_("ThreatAnalysis", 10);
            for (int i = 0; i < analysisTag.size(); i++) {
                CompoundTag entryTag = analysisTag.m_128728_(i);
                if (entryTag.m_128403_("Target")) {
                    threatAnalysis.put(entryTag.m_128342_("Target"), entryTag.m_128457_("Value"));
                }
            }
        }
        readThreatReadMap(tag, "ThreatWeaponRead", threatWeaponRead);
        readThreatReadMap(tag, "ThreatTimingRead", threatTimingRead);
        readThreatReadMap(tag, "ThreatStrafeBias", threatStrafeBias);
    }

    private ListTag serializeThreatReadMap(Map<UUID, Float> map) {
        ListTag listTag = new ListTag();
        for (Map.Entry<UUID, Float> entry : map.entrySet()) {
            CompoundTag entryTag = new CompoundTag();
            entryTag.m_128362_("Target", entry.getKey());
            entryTag.m_128350_("Value", entry.getValue());
            listTag.add(entryTag);
        }
        return listTag;
    }

    private void readThreatReadMap(CompoundTag tag, String key, Map<UUID, Float> map) {
        map.clear();
        if (!tag.m_128425_(key, 9)) {
            return;
        }

        ListTag listTag = tag.m_128437_(key, 10);
        for (int i = 0; i < listTag.size(); i++) {
            CompoundTag entryTag = listTag.m_128728_(i);
            if (entryTag.m_128403_("Target")) {
                map.put(entryTag.m_128342_("Target"), entryTag.m_128457_("Value"));
            }
        }
    }

    public int getDodgingTicks() {
        return f_19804_.m_135370_(DODGING_TICKS);
    }

    public int getDodgeAnimationStyle() {
        return f_19804_.m_135370_(DODGE_STYLE);
    }

    public int getDodgeSideDirection() {
        return f_19804_.m_135370_(DODGE_SIDE);
    }

    public int getDodgeEventId() {
        return f_19804_.m_135370_(DODGE_EVENT_ID);
    }

    public boolean isHighSpeedFlightActive() {
        return !isFullDefenseActive()
                && m_20068_()
                && catastrophePhase == CatastrophePhase.IDLE
                && m_20184_().m_165925_() > 1.2D;
    }

    public float getHighSpeedFlightIntensity() {
        return Mth.m_14036_((float) (Math.sqrt(m_20184_().m_165925_()) / 18.0D), 0.0F, 1.0F);
    }

    public KorosenseiExpression getExpression() {
        return KorosenseiExpression.byId(f_19804_.m_135370_(EXPRESSION));
    }

    public boolean isFullDefenseActive() {
        return f_19804_.m_135370_(FULL_DEFENSE);
    }

    public float getRenderPartIntegrity(KorosenseiBodyPart bodyPart) {
        return f_19804_.m_135370_(partIntegrityAccessor(bodyPart));
    }

    public float getRenderPartScale(KorosenseiBodyPart bodyPart) {
        float normalizedIntegrity = Mth.m_14036_(getRenderPartIntegrity(bodyPart) / 100.0F, 0.0F, 1.0F);
        if (bodyPart.canDetach()) {
            if (normalizedIntegrity <= 0.0F) {
                return 0.0F;
            }

            return normalizedIntegrity >= 0.14F
                    ? 1.0F
                    : Mth.m_14036_(normalizedIntegrity / 0.14F, 0.0F, 1.0F);
        }

        if (normalizedIntegrity <= 0.0F) {
            return 0.26F;
        }

        if (normalizedIntegrity >= 0.999F) {
            return 1.0F;
        }

        return Mth.m_14036_(0.26F + normalizedIntegrity * 0.74F, 0.26F, 1.0F);
    }

    public float getRenderLiquidCollapse(KorosenseiBodyPart bodyPart) {
        float normalizedIntegrity = Mth.m_14036_(getRenderPartIntegrity(bodyPart) / 100.0F, 0.0F, 1.0F);
        if (bodyPart.canDetach()) {
            return 0.0F;
        }

        return 1.0F - normalizedIntegrity;
    }

    public boolean applySpecialBeam(@Nullable Entity source, int durationTicks) {
        if (durationTicks <= 0) {
            return false;
        }

        recordThreat(source, true);
        considerUnauthorizedAggression(source);
        specialBeamTicks = Math.max(specialBeamTicks, durationTicks);
        flusterTicks = Math.max(flusterTicks, durationTicks / 2);
        showoffTicks = 0;
        if (m_9236_() instanceof ServerLevel serverLevel) {
            serverLevel.m_8767_(ParticleTypes.f_123810_, m_20185_(), m_20186_() + m_20206_() * 0.6D, m_20189_(), 10,
                    0.35D, 0.55D, 0.35D, 0.0D);
            serverLevel.m_8767_(ParticleTypes.f_123799_, m_20185_(), m_20186_() + m_20206_() * 0.55D, m_20189_(), 18,
                    0.30D, 0.48D, 0.30D, 0.01D);
        }
        m_9236_().m_5594_(null, m_20183_(), SoundEvents.f_11739_, m_5720_(), 0.75F, 1.35F);
        return true;
    }

    public boolean applyWoundSalt(@Nullable Entity source) {
        boolean woundPresent = false;
        for (KorosenseiBodyPart bodyPart : KorosenseiBodyPart.values()) {
            if (partIntegrity.get(bodyPart) < 100.0F || partDetached.get(bodyPart)) {
                woundPresent = true;
                break;
            }
        }
        if (!woundPresent) {
            return false;
        }

        recordThreat(source, true);
        considerUnauthorizedAggression(source);
        saltTicks = Math.max(saltTicks, 20 * 12);
        flusterTicks = Math.max(flusterTicks, 20 * 3);
        fatigue = Mth.m_14036_(fatigue + 12.0F, 0.0F, 100.0F);
        stamina = Math.max(0.0F, stamina - 10.0F);
        if (m_9236_() instanceof ServerLevel serverLevel) {
            Vec3 center = m_20182_().m_82520_(0.0D, m_20206_() * 0.45D, 0.0D);
            serverLevel.m_8767_(ParticleTypes.f_123763_, center.f_82479_, center.f_82480_, center.f_82481_, 14,
                    0.45D, 0.55D, 0.45D, 0.01D);
            serverLevel.m_8767_(ParticleTypes.f_123796_, center.f_82479_, center.f_82480_, center.f_82481_, 9, 0.30D,
                    0.45D, 0.30D, 0.01D);
        }
        m_9236_().m_5594_(null, m_20183_(), SoundEvents.f_11909_, m_5720_(), 0.55F, 1.45F);
        return true;
    }

}
