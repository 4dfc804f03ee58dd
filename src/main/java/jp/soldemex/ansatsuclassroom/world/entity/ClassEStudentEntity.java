/*
 * A pathfinding mob that fights a KorosenseiEntity using a student profile that sets its stats,
 * held item and tactics. Each m_8119_ call on the side where the level flag f_46443_ is false
 * counts every cooldown down by one. It then finds a target, either walking back toward its home
 * anchor when none is found or running one combat step. In a combat step, the running value
 * combatAnalysis grows while the target is visible and drives aim lead, spread, dashing and attack
 * odds. The step moves the mob, may dash, and then starts at most one attack. The profile index is
 * synced through entity data, and the profile, home anchor and analysis are written to and read
 * from the save tag.
 */
package jp.soldemex.ansatsuclassroom.world.entity;

import jp.soldemex.ansatsuclassroom.registry.ModItems;
import jp.soldemex.ansatsuclassroom.world.entity.projectile.AntiSenseiBulletEntity;
import jp.soldemex.ansatsuclassroom.world.entity.projectile.AntiSenseiCaptureNetEntity;
import jp.soldemex.ansatsuclassroom.world.entity.projectile.AntiSenseiGrenadeEntity;
import jp.soldemex.ansatsuclassroom.world.entity.projectile.AntiSenseiKnifeProjectileEntity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public final class ClassEStudentEntity extends PathfinderMob {
	/**
	 * Holds the profile's ordinal, not the profile itself. getProfile maps it back through
	 * byIndex, and m_8097_ seeds it with NAGISA's ordinal.
	 */
	private static final EntityDataAccessor<Integer> PROFILE_INDEX = SynchedEntityData.m_135353_(ClassEStudentEntity.class, EntityDataSerializers.f_135028_);
	/**
	 * Counts in m_8119_ calls. A counter set to 80 reaches 0 eighty calls later, so ensureLoadout
	 * runs once every 81 calls.
	 */
	private static final int LOADOUT_REFRESH_INTERVAL = 80;
	/**
	 * The target counter is decremented before resolveKorosenseiTarget reads it, so the world-wide
	 * lookup runs at most once every 10 calls.
	 */
	private static final int TARGET_REFRESH_INTERVAL = 10;
	/**
	 * The aura counter is decremented in m_8119_ before tickCombat reads it, so a sharing student
	 * gives its aura at most every 30 calls, and only while it has a target.
	 */
	private static final int AURA_INTERVAL = 30;

	/**
	 * Learned skill in combat, capped at 1.0; it starts at 0.08. Idle and unseen decay stop at
	 * 0.04, and loading clamps it to 0.03..1.0. Higher values raise lead, tighten spread, enable
	 * homing and raise dash, knife, net and grenade odds.
	 */
	private float combatAnalysis = 0.08F;
	private int fireCooldown;
	private int knifeCooldown;
	private int captureCooldown;
	private int grenadeCooldown;
	private int dashCooldown;
	private int strafeTicks;
	/**
	 * Always 1 or -1; multiplies the sideways offset in computeAssaultPosition.
	 */
	private int strafeDirection = 1;
	/**
	 * While above zero, tickCombat does nothing but fire the remaining burst shots, one per burst
	 * spacing.
	 */
	private int burstShotsRemaining;
	private int burstSpacingTicks;
	private int loadoutRefreshTicks;
	private int targetRefreshTicks;
	private int auraTicks;
	/**
	 * -1 means no cached id; only ids above 0 are looked up again.
	 */
	private int cachedKorosenseiId = -1;
	/**
	 * Set by setProfile so the first m_8119_ does not reapply attributes. A mob that never
	 * received setProfile gets the default profile's attributes on its first update.
	 */
	private boolean attributesInitialized;
	@Nullable
	private Vec3 homeAnchor;

	public ClassEStudentEntity(final EntityType<? extends ClassEStudentEntity> entityType, final Level level) {
		super(entityType, level);
		this.f_21364_ = 10;
	}

	/**
	 * Four of these base values, the first, second, fifth and sixth, are replaced per profile in
	 * refreshProfileAttributes. The third (96.0) and fourth (4.0) are kept for every profile.
	 */
	public static AttributeSupplier.Builder createAttributes() {
		return Mob.m_21552_()
			.m_22268_(Attributes.f_22276_, 20.0D)
			.m_22268_(Attributes.f_22279_, 0.32D)
			.m_22268_(Attributes.f_22277_, 96.0D)
			.m_22268_(Attributes.f_22281_, 4.0D)
			.m_22268_(Attributes.f_22284_, 2.0D)
			.m_22268_(Attributes.f_22278_, 0.15D);
	}

	@Override
	protected void m_8097_() {
		super.m_8097_();
		this.f_19804_.m_135372_(PROFILE_INDEX, ClassEStudentProfile.NAGISA.ordinal());
	}

	@Override
	protected void m_8099_() {
		// Lower numbers take precedence among these goals. The only target goal chooses
		// KorosenseiEntity, so players and other mobs are never picked by it.
		this.f_21345_.m_25352_(0, new FloatGoal(this));
		this.f_21345_.m_25352_(1, new WaterAvoidingRandomStrollGoal(this, 1.0D));
		this.f_21345_.m_25352_(2, new LookAtPlayerGoal(this, Player.class, 14.0F));
		this.f_21345_.m_25352_(3, new RandomLookAroundGoal(this));
		this.f_21346_.m_25352_(1, new NearestAttackableTargetGoal<>(this, KorosenseiEntity.class, true));
	}

	public ClassEStudentProfile getProfile() {
		return ClassEStudentProfile.byIndex(this.f_19804_.m_135370_(PROFILE_INDEX));
	}

	/**
	 * Order matters: the index must be written first, because refreshProfileAttributes reads the
	 * profile back through getProfile.
	 */
	public void setProfile(final ClassEStudentProfile profile) {
		this.f_19804_.m_135381_(PROFILE_INDEX, profile.ordinal());
		this.m_6593_(profile.displayName());
		this.m_20340_(false);
		this.refreshProfileAttributes();
		this.attributesInitialized = true;
	}

	public void setHomeAnchor(final Vec3 homeAnchor) {
		this.homeAnchor = homeAnchor;
	}

	@Nullable
	public Vec3 getHomeAnchor() {
		return this.homeAnchor;
	}

	@Override
	public boolean m_6785_(final double distanceToClosestPlayer) {
		return false;
	}

	@Override
	public boolean m_8023_() {
		return true;
	}

	@Override
	public boolean m_7307_(final Entity entity) {
		if (entity instanceof Player) {
			return true;
		}
		if (entity instanceof ClassEStudentEntity) {
			return true;
		}
		return super.m_7307_(entity);
	}

	@Override
	protected InteractionResult m_6071_(final Player player, final InteractionHand hand) {
		// The profile's Japanese name and summary are sent only where the level flag f_46443_ is
		// false. The result is derived from the same flag on both sides.
		if (!this.m_9236_().f_46443_) {
			player.m_5661_(Component.m_237113_(this.getProfile().nameJa() + " - " + this.getProfile().summaryJa()), false);
		}
		return InteractionResult.m_19078_(this.m_9236_().f_46443_);
	}

	@Override
	public void m_8119_() {
		super.m_8119_();
		// This runs before the side check, so attributes are applied on both sides.
		if (!this.attributesInitialized) {
			this.refreshProfileAttributes();
			this.attributesInitialized = true;
		}
		if (this.m_9236_().f_46443_) {
			return;
		}
		// Equipment is checked on the countdown, not every call. Example: with the counter at 0 it
		// re-equips and resets to 80, then re-equips again 81 calls later.
		if (this.loadoutRefreshTicks > 0) {
			this.loadoutRefreshTicks--;
		} else {
			this.ensureLoadout();
			this.loadoutRefreshTicks = LOADOUT_REFRESH_INTERVAL;
		}

		// Every cooldown drops before any decision this call, so a cooldown of N set during combat
		// blocks the action for the next N-1 calls.
		if (this.fireCooldown > 0) {
			this.fireCooldown--;
		}
		if (this.knifeCooldown > 0) {
			this.knifeCooldown--;
		}
		if (this.captureCooldown > 0) {
			this.captureCooldown--;
		}
		if (this.grenadeCooldown > 0) {
			this.grenadeCooldown--;
		}
		if (this.dashCooldown > 0) {
			this.dashCooldown--;
		}
		if (this.strafeTicks > 0) {
			this.strafeTicks--;
		}
		if (this.burstSpacingTicks > 0) {
			this.burstSpacingTicks--;
		}
		if (this.targetRefreshTicks > 0) {
			this.targetRefreshTicks--;
		}
		if (this.auraTicks > 0) {
			this.auraTicks--;
		}

		// Without a live target, the mob idles and the combat step is skipped entirely.
		final KorosenseiEntity target = this.resolveKorosenseiTarget();
		if (target == null) {
			this.performIdleBehavior();
			return;
		}
		this.tickCombat(target);
	}

	@Override
	public boolean m_6469_(final DamageSource source, final float amount) {
		// Only a hit the superclass accepts raises analysis, by 0.03 per hit up to 1.0, and only
		// where f_46443_ is false.
		final boolean result = super.m_6469_(source, amount);
		if (result && !this.m_9236_().f_46443_) {
			this.combatAnalysis = Math.min(1.0F, this.combatAnalysis + 0.03F);
		}
		return result;
	}

	@Override
	public void m_7380_(final CompoundTag tag) {
		super.m_7380_(tag);
		// The profile is stored by its id string, and the home anchor only when one is set.
		tag.m_128359_("Profile", this.getProfile().id());
		if (this.homeAnchor != null) {
			tag.m_128347_("HomeX", this.homeAnchor.f_82479_);
			tag.m_128347_("HomeY", this.homeAnchor.f_82480_);
			tag.m_128347_("HomeZ", this.homeAnchor.f_82481_);
		}
		tag.m_128350_("CombatAnalysis", this.combatAnalysis);
	}

	@Override
	public void m_7378_(final CompoundTag tag) {
		super.m_7378_(tag);
		// An unknown or missing id falls back to NAGISA. setProfile also reapplies attributes and
		// sets the initialized flag.
		final ClassEStudentProfile profile = ClassEStudentProfile.byId(tag.m_128461_("Profile"));
		this.setProfile(profile == null ? ClassEStudentProfile.NAGISA : profile);
		// The anchor is restored only when all three coordinates are present; otherwise any
		// existing anchor stays as it was.
		if (tag.m_128441_("HomeX") && tag.m_128441_("HomeY") && tag.m_128441_("HomeZ")) {
			this.homeAnchor = new Vec3(tag.m_128459_("HomeX"), tag.m_128459_("HomeY"), tag.m_128459_("HomeZ"));
		}
		// A missing CombatAnalysis key reads as 0, which the clamp raises to 0.03.
		this.combatAnalysis = Mth.m_14036_(tag.m_128457_("CombatAnalysis"), 0.03F, 1.0F);
	}

	private void refreshProfileAttributes() {
		final ClassEStudentProfile profile = this.getProfile();
		this.setBaseAttribute(Attributes.f_22276_, profile.maxHealth());
		// Speed starts at 0.28, adds 0.05 for the knife loadout and 0.02 for acrobatic profiles.
		// Example: an acrobatic knife user gets 0.35.
		this.setBaseAttribute(Attributes.f_22279_, 0.28D
			+ (profile.weaponLoadout() == ClassEStudentProfile.WeaponLoadout.KNIFE ? 0.05D : 0.0D)
			+ (profile.acrobatic() ? 0.02D : 0.0D));
		this.setBaseAttribute(Attributes.f_22284_, profile.archetype() == ClassEStudentProfile.CombatArchetype.BRUISER ? 4.0D : 2.5D);
		this.setBaseAttribute(Attributes.f_22278_, profile.archetype() == ClassEStudentProfile.CombatArchetype.BRUISER ? 0.35D : 0.12D);
		// Health above the new maximum is cut down to it, and health at or below zero is reset to
		// the full maximum.
		if (this.m_21223_() > (float) profile.maxHealth()) {
			this.m_21153_((float) profile.maxHealth());
		} else if (this.m_21223_() <= 0.0F) {
			this.m_21153_((float) profile.maxHealth());
		}
	}

	private void setBaseAttribute(final Attribute attribute, final double value) {
		// If the mob has no instance of this attribute, the value is silently skipped.
		final AttributeInstance instance = this.m_21051_(attribute);
		if (instance != null) {
			instance.m_22100_(value);
		}
	}

	private void ensureLoadout() {
		final ItemStack desired = this.getProfile().createMainHandDisplay();
		// The mainhand is replaced only when the held stack differs from the profile's display
		// stack under this comparison, which avoids re-equipping every check.
		if (!ItemStack.m_150942_(this.m_21205_(), desired)) {
			this.m_8061_(EquipmentSlot.MAINHAND, desired);
			this.m_21409_(EquipmentSlot.MAINHAND, 0.0F);
		}
	}

	@Nullable
	private KorosenseiEntity resolveKorosenseiTarget() {
		if (this.m_5448_() instanceof final KorosenseiEntity target && target.m_6084_()) {
			this.cachedKorosenseiId = target.m_19879_();
			return target;
		}

		if (this.cachedKorosenseiId > 0) {
			if (this.m_9236_().m_6815_(this.cachedKorosenseiId) instanceof final KorosenseiEntity cached && cached.m_6084_()) {
				this.m_6710_(cached);
				return cached;
			}
			this.cachedKorosenseiId = -1;
		}

		// The world search is the costly step, so it is gated by the refresh counter. Between
		// searches this returns null and the mob idles.
		if (this.targetRefreshTicks > 0) {
			return null;
		}
		this.targetRefreshTicks = TARGET_REFRESH_INTERVAL;

		final KorosenseiEntity unique = KorosenseiEntity.findUnique(this.m_9236_());
		if (unique != null && unique.m_6084_()) {
			this.cachedKorosenseiId = unique.m_19879_();
			this.m_6710_(unique);
			return unique;
		}
		return null;
	}

	private void performIdleBehavior() {
		// 36.0 is the squared distance, so the mob heads home only when it is more than 6 blocks
		// away. Otherwise, every 40th value of f_19797_ it calls m_26573_ on its navigation.
		if (this.homeAnchor != null && this.m_20238_(this.homeAnchor) > 36.0D) {
			this.m_21573_().m_26519_(this.homeAnchor.f_82479_, this.homeAnchor.f_82480_, this.homeAnchor.f_82481_, 1.0D);
		} else if (this.f_19797_ % 40 == 0) {
			this.m_21573_().m_26573_();
		}

		// Combat state is reset so a newly found target starts fresh. Keeping fireCooldown at 2 or
		// more means the first combat step cannot fire at once.
		this.burstShotsRemaining = 0;
		this.strafeTicks = 0;
		this.fireCooldown = Math.max(this.fireCooldown, 2);
		// Analysis decays by 0.0025 per idle call down to 0.04. Example: from 1.0 it reaches the
		// floor after 384 calls.
		this.combatAnalysis = Math.max(0.04F, this.combatAnalysis - 0.0025F);
	}

	/**
	 * Runs the steps in a fixed order: update analysis, share the aura, pick a strafe, move and
	 * face the target, maybe dash, then start at most one attack.
	 */
	private void tickCombat(final KorosenseiEntity target) {
		final ClassEStudentProfile profile = this.getProfile();
		final double distance = this.m_20270_(target);
		final boolean canSee = this.m_142582_(target);

		if (canSee) {
			// Example: learning rate 0.01 for an analytical profile while the target dodges gives
			// 0.01 + 0.006 + 0.0085 = 0.0245 per call.
			float gain = profile.learningRate() + (profile.analytical() ? 0.006F : 0.0F);
			if (target.getDodgingTicks() > 0) {
				gain += profile.learningRate() * 0.85F;
			}
			this.combatAnalysis = Math.min(1.0F, this.combatAnalysis + gain);
		} else {
			// Losing sight lowers analysis by 0.003 per call, or 0.0014 for stealthy profiles,
			// never below 0.04.
			this.combatAnalysis = Math.max(0.04F, this.combatAnalysis - (profile.stealthy() ? 0.0014F : 0.003F));
		}

		this.shareAnalysisAura(profile);

		if (this.strafeTicks <= 0) {
			// A new strafe lasts 12 to 21 calls in a random direction. With analysis above 0.55
			// and a sideways dodge under way, it strafes against the dodge side instead.
			this.strafeTicks = 12 + this.f_19796_.m_188503_(10);
			this.strafeDirection = this.f_19796_.m_188499_() ? 1 : -1;
			if (target.getDodgingTicks() > 0 && target.getDodgeSideDirection() != 0 && this.combatAnalysis > 0.55F) {
				this.strafeDirection = -target.getDodgeSideDirection();
			}
		}

		final Vec3 maneuverPoint = this.computeAssaultPosition(target, distance, profile);
		this.m_21573_().m_26519_(maneuverPoint.f_82479_, maneuverPoint.f_82480_, maneuverPoint.f_82481_, profile.moveSpeed());
		this.m_21391_(target, 180.0F, 180.0F);

		this.tryPressureDash(target, maneuverPoint, distance, canSee, profile);

		// Each attack branch returns, so the priority is net, grenade, burst continuation, knife
		// loadout, close knife, burst start, then single shot.
		if (profile.captureNetChance() > 0.0F && this.captureCooldown <= 0 && canSee && this.shouldThrowCaptureNet(target, distance, profile)) {
			this.throwCaptureNet(target, profile);
			return;
		}

		if (profile.usesGrenades() && this.grenadeCooldown <= 0 && canSee && this.shouldThrowGrenade(target, distance, profile)) {
			this.throwGrenade(target, profile);
			return;
		}

		// A running burst returns even when the spacing blocks a shot or sight is lost, so nothing
		// else interrupts it. The last shot sets the fire cooldown.
		if (this.burstShotsRemaining > 0) {
			if (canSee && this.burstSpacingTicks <= 0) {
				this.fireProjectile(target, profile, true);
				this.burstShotsRemaining--;
				this.burstSpacingTicks = profile.burstSpacing();
				if (this.burstShotsRemaining <= 0) {
					// Example: fire interval 10 with analysis 0.9 gives 9. The result is never
					// below 3.
					this.fireCooldown = Math.max(3, profile.fireInterval() - (this.combatAnalysis > 0.82F ? 1 : 0));
				}
			}
			return;
		}

		// Knife-loadout profiles never fall through to gun fire, even when the knife is on
		// cooldown.
		if (profile.weaponLoadout() == ClassEStudentProfile.WeaponLoadout.KNIFE) {
			if (this.knifeCooldown <= 0 && canSee) {
				this.throwKnife(target, profile);
			}
			return;
		}

		if (!canSee || this.fireCooldown > 0) {
			return;
		}

		// Inside 6 blocks a knife is thrown with probability knifeChance + analysis × 0.18.
		if (this.knifeCooldown <= 0 && distance < 6.0D && this.f_19796_.m_188501_() < profile.knifeChance() + this.combatAnalysis * 0.18F) {
			this.throwKnife(target, profile);
			return;
		}

		// The first burst shot fires now with fromBurst true, so fireProjectile leaves the
		// cooldown alone. A burst count of 1 leaves no remaining shots and sets the cooldown
		// directly.
		if (profile.prefersBurstFire() && this.shouldStartBurst(profile, distance)) {
			this.fireProjectile(target, profile, true);
			this.burstShotsRemaining = Math.max(0, profile.burstCount() - 1);
			this.burstSpacingTicks = profile.burstSpacing();
			if (this.burstShotsRemaining <= 0) {
				this.fireCooldown = Math.max(3, profile.fireInterval());
			}
			return;
		}

		this.fireProjectile(target, profile, false);
	}

	/**
	 * Only leader or analytical profiles share. Every 30 calls, each other living student within
	 * 12 blocks of the bounding box gains 0.03, or 0.05 when the giver is analytical, capped at
	 * 1.0. The giver gains nothing.
	 */
	private void shareAnalysisAura(final ClassEStudentProfile profile) {
		if (!profile.leaderAura() && !profile.analytical()) {
			return;
		}
		if (this.auraTicks > 0) {
			return;
		}

		this.auraTicks = AURA_INTERVAL;
		final AABB box = this.m_20191_().m_82400_(12.0D);
		final float aura = 0.03F + (profile.analytical() ? 0.02F : 0.0F);
		for (final ClassEStudentEntity ally : this.m_9236_().m_6443_(ClassEStudentEntity.class, box, entity -> entity != this && entity.m_6084_())) {
			ally.boostAnalysis(aura);
		}
	}

	private void boostAnalysis(final float amount) {
		this.combatAnalysis = Math.min(1.0F, this.combatAnalysis + amount);
	}

	/**
	 * Stationary support with a home anchor holds a point 1.3 blocks sideways of home, at right
	 * angles to the target's direction and 0.1 higher. This branch returns before the height boost
	 * is added.
	 */
	private Vec3 computeAssaultPosition(final KorosenseiEntity target, final double distance, final ClassEStudentProfile profile) {
		if (profile.isStationarySupport() && this.homeAnchor != null) {
			final Vec3 home = this.homeAnchor.m_82520_(0.0D, 0.1D, 0.0D);
			final Vec3 nudge = target.m_20182_().m_82546_(home).m_82541_();
			return home.m_82549_(new Vec3(-nudge.f_82481_, 0.0D, nudge.f_82479_).m_82490_(1.3D));
		}

		// Leads the target by 0.5 + analysis × leadFactor × 0.55 of its velocity before measuring
		// the approach.
		final Vec3 anticipatedTarget = target.m_20182_().m_82549_(target.m_20184_().m_82490_(0.5D + this.combatAnalysis * profile.leadFactor() * 0.55D));
		Vec3 away = this.m_20182_().m_82546_(anticipatedTarget);
		// Fallback unit axes keep the normalized vectors defined when the mob sits on the
		// predicted point or the offset is purely vertical.
		if (away.m_82556_() < 0.0001D) {
			away = new Vec3(1.0D, 0.0D, 0.0D);
		}
		away = away.m_82541_();
		Vec3 side = new Vec3(-away.f_82481_, 0.0D, away.f_82479_);
		if (side.m_82556_() < 0.0001D) {
			side = new Vec3(1.0D, 0.0D, 0.0D);
		}
		side = side.m_82541_();

		final double desiredRange = profile.desiredRange();
		final double sideScale = switch (profile.archetype()) {
			case FLANKER, HUNTER -> 2.2D;
			case ACROBAT -> 2.6D;
			case BRUISER -> 1.2D;
			case UNPREDICTABLE, SCOUT -> 2.0D;
			case SNIPER, ANALYST -> 1.4D;
			default -> 1.7D;
		};

		Vec3 point;
		// Example with a desired range of 10: closer than 7.2 it backs off 4.4 blocks from its own
		// spot, beyond 12.6 it closes in with only 0.75 of the sideways offset, and in between it
		// holds range with the full offset.
		if (distance < desiredRange * 0.72D) {
			point = this.m_20182_().m_82549_(away.m_82490_(4.4D)).m_82549_(side.m_82490_(strafeDirection * sideScale));
		} else if (distance > desiredRange * 1.26D) {
			point = anticipatedTarget.m_82549_(away.m_82490_(desiredRange)).m_82549_(side.m_82490_(strafeDirection * sideScale * 0.75D));
		} else {
			point = anticipatedTarget.m_82549_(away.m_82490_(desiredRange)).m_82549_(side.m_82490_(strafeDirection * sideScale));
		}

		// While the target dodges, the point shifts against the dodge side by 0.7 + analysis × 1.1
		// blocks.
		if (target.getDodgingTicks() > 0) {
			point = point.m_82549_(side.m_82490_(-target.getDodgeSideDirection() * (0.7D + this.combatAnalysis * 1.1D)));
		}

		// Acrobatic profiles bob between 0.06 and 0.30 above the point as f_19797_ advances;
		// others add a flat 0.08.
		final double yBoost = profile.acrobatic()
			? 0.18D + Math.sin(this.f_19797_ * 0.35D) * 0.12D
			: 0.08D;
		return point.m_82520_(0.0D, yBoost, 0.0D);
	}

	/**
	 * Only acrobatic, flanker or hunter profiles dash, with sight, off cooldown, and within 0.55
	 * to 1.40 of the desired range. A dodging target always allows it; otherwise the chance is
	 * 0.08 + analysis × 0.12, which is 14% at analysis 0.5.
	 */
	private void tryPressureDash(final KorosenseiEntity target, final Vec3 maneuverPoint, final double distance, final boolean canSee, final ClassEStudentProfile profile) {
		if (this.dashCooldown > 0 || !canSee) {
			return;
		}
		if (!profile.acrobatic()
			&& profile.archetype() != ClassEStudentProfile.CombatArchetype.FLANKER
			&& profile.archetype() != ClassEStudentProfile.CombatArchetype.HUNTER) {
			return;
		}
		if (distance < profile.desiredRange() * 0.55D || distance > profile.desiredRange() * 1.40D) {
			return;
		}
		if (target.getDodgingTicks() <= 0 && this.f_19796_.m_188501_() > 0.08F + this.combatAnalysis * 0.12F) {
			return;
		}

		Vec3 dashVector = maneuverPoint.m_82546_(this.m_20182_());
		if (dashVector.m_82556_() < 0.0001D) {
			return;
		}
		// Dash strength is 0.38 + analysis × 0.16 plus 0.12 (acrobatic) or 0.04. Example:
		// acrobatic at analysis 1.0 gives 0.66. It is blended with current motion at 0.72, with
		// vertical motion at least 0.04, then locked out for 14 calls.
		dashVector = dashVector.m_82541_().m_82490_(0.38D + this.combatAnalysis * 0.16D + (profile.acrobatic() ? 0.12D : 0.04D));
		this.m_20256_(this.m_20184_().m_165921_(new Vec3(dashVector.f_82479_, Math.max(0.04D, dashVector.f_82480_ + 0.08D), dashVector.f_82481_), 0.72D));
		this.f_19812_ = true;
		this.dashCooldown = 14;
	}

	/**
	 * Nets are thrown only between 7 and 24 blocks and never during full defense. Then a dodge,
	 * fast horizontal motion (squared measure over 0.10) or a roll under captureNetChance +
	 * analysis × 0.14 is enough.
	 */
	private boolean shouldThrowCaptureNet(final KorosenseiEntity target, final double distance, final ClassEStudentProfile profile) {
		if (distance < 7.0D || distance > 24.0D) {
			return false;
		}
		if (target.isFullDefenseActive()) {
			return false;
		}
		return target.getDodgingTicks() > 0
			|| target.m_20184_().m_165925_() > 0.10D
			|| this.f_19796_.m_188501_() < profile.captureNetChance() + this.combatAnalysis * 0.14F;
	}

	/**
	 * Grenades are thrown only between 8 and 26 blocks and never during full defense. The odds are
	 * 0.10 + analysis × 0.16, plus 0.12 for grenadiers; a grenadier at analysis 0.5 has 30%.
	 */
	private boolean shouldThrowGrenade(final KorosenseiEntity target, final double distance, final ClassEStudentProfile profile) {
		if (distance < 8.0D || distance > 26.0D) {
			return false;
		}
		if (target.isFullDefenseActive()) {
			return false;
		}
		return this.f_19796_.m_188501_() < 0.10F + this.combatAnalysis * 0.16F + (profile.archetype() == ClassEStudentProfile.CombatArchetype.GRENADIER ? 0.12F : 0.0F);
	}

	/**
	 * Only these three loadouts can start a burst, each within its own maximum range.
	 */
	private boolean shouldStartBurst(final ClassEStudentProfile profile, final double distance) {
		return switch (profile.weaponLoadout()) {
			case SMG -> distance < 16.0D;
			case RIFLE -> distance < 20.0D;
			case AI_HANDGUN -> distance < 24.0D;
			default -> false;
		};
	}

	/**
	 * Sets the fire cooldown only for shots outside a burst, since burst code manages its own
	 * cooldown. The threshold here is analysis above 0.84, while the end of a burst uses 0.82.
	 */
	private void fireProjectile(final KorosenseiEntity target, final ClassEStudentProfile profile, final boolean fromBurst) {
		if (profile.weaponLoadout() == ClassEStudentProfile.WeaponLoadout.SHOTGUN) {
			this.fireShotgun(target, profile);
		} else {
			this.fireBullet(target, profile);
		}

		this.m_6674_(InteractionHand.MAIN_HAND);
		this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_11847_, SoundSource.HOSTILE, 0.68F, 0.88F + this.f_19796_.m_188501_() * 0.16F);
		if (!fromBurst) {
			this.fireCooldown = Math.max(3, profile.fireInterval() - (this.combatAnalysis > 0.84F ? 1 : 0));
		}
	}

	/**
	 * Bullets leave 0.12 below eye height. The sniper loadout uses the heavy round. Homing is
	 * added only when the profile has homing strength and analysis is above 0.62, scaled by 0.8 to
	 * 1.2 as analysis rises.
	 */
	private void fireBullet(final KorosenseiEntity target, final ClassEStudentProfile profile) {
		final Vec3 shooterEye = this.m_20182_().m_82520_(0.0D, this.m_20192_(), 0.0D);
		final Prediction prediction = this.computePrediction(target, shooterEye, profile);

		final AntiSenseiBulletEntity bullet = new AntiSenseiBulletEntity(this.m_9236_(), this);
		bullet.m_6034_(shooterEye.f_82479_, shooterEye.f_82480_ - 0.12D, shooterEye.f_82481_);
		bullet.m_37446_(new ItemStack(profile.weaponLoadout() == ClassEStudentProfile.WeaponLoadout.SNIPER
			? ModItems.ANTI_SENSEI_HEAVY_ROUND.get()
			: ModItems.ANTI_SENSEI_ROUND.get()));
		bullet.setKorosenseiDamageFactor(this.resolveDamageFactor(target, profile));
		bullet.setNormalMobDamage(0.1F);

		if (profile.homingStrength() > 0.0F && this.combatAnalysis > 0.62F) {
			bullet.setHomingTarget(target, profile.homingStrength() * (0.8F + this.combatAnalysis * 0.4F));
		}

		bullet.m_6686_(prediction.aimDirection().f_82479_, prediction.aimDirection().f_82480_, prediction.aimDirection().f_82481_, profile.bulletSpeed(), prediction.spread());
		this.m_9236_().m_7967_(bullet);
	}

	/**
	 * Fires 5 pellets, or 6 for bruisers. Each has 0.78 of the damage factor, its own random
	 * deflection of 0.12 to 0.22 per axis via spreadDirection, and 0.65 of the predicted spread.
	 */
	private void fireShotgun(final KorosenseiEntity target, final ClassEStudentProfile profile) {
		final Vec3 shooterEye = this.m_20182_().m_82520_(0.0D, this.m_20192_(), 0.0D);
		final Prediction prediction = this.computePrediction(target, shooterEye, profile);
		final int pellets = 5 + (profile.archetype() == ClassEStudentProfile.CombatArchetype.BRUISER ? 1 : 0);

		for (int i = 0; i < pellets; i++) {
			final AntiSenseiBulletEntity pellet = new AntiSenseiBulletEntity(this.m_9236_(), this);
			pellet.m_6034_(shooterEye.f_82479_, shooterEye.f_82480_ - 0.12D, shooterEye.f_82481_);
			pellet.m_37446_(new ItemStack(ModItems.ANTI_SENSEI_SHELL.get()));
			pellet.setKorosenseiDamageFactor(this.resolveDamageFactor(target, profile) * 0.78F);
			pellet.setNormalMobDamage(0.1F);

			final Vec3 spreadDirection = this.spreadDirection(prediction.aimDirection(), 0.12D + this.f_19796_.m_188500_() * 0.10D);
			pellet.m_6686_(spreadDirection.f_82479_, spreadDirection.f_82480_, spreadDirection.f_82481_, profile.bulletSpeed(), prediction.spread() * 0.65F);
			this.m_9236_().m_7967_(pellet);
		}
	}

	/**
	 * Acrobatic profiles above 0.74 analysis throw two knives, each with random deflection up to
	 * 0.06 per axis. Knife speed is 2.7, or 3.0 when acrobatic. Afterwards, knives wait at least
	 * 10 calls and guns at least 5.
	 */
	private void throwKnife(final KorosenseiEntity target, final ClassEStudentProfile profile) {
		final Vec3 shooterEye = this.m_20182_().m_82520_(0.0D, this.m_20192_(), 0.0D);
		final Prediction prediction = this.computePrediction(target, shooterEye, profile);
		final int count = profile.acrobatic() && this.combatAnalysis > 0.74F ? 2 : 1;
		for (int i = 0; i < count; i++) {
			final AntiSenseiKnifeProjectileEntity knife = new AntiSenseiKnifeProjectileEntity(this.m_9236_(), this);
			knife.m_6034_(shooterEye.f_82479_, shooterEye.f_82480_ - 0.15D, shooterEye.f_82481_);
			final Vec3 direction = count == 1 ? prediction.aimDirection() : this.spreadDirection(prediction.aimDirection(), 0.06D * (i == 0 ? -1.0D : 1.0D));
			knife.m_6686_(direction.f_82479_, direction.f_82480_, direction.f_82481_, 2.7F + (profile.acrobatic() ? 0.3F : 0.0F), Math.max(0.01F, prediction.spread() * 0.55F));
			this.m_9236_().m_7967_(knife);
		}

		this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_12473_, SoundSource.HOSTILE, 0.65F, 0.95F + this.f_19796_.m_188501_() * 0.12F);
		this.knifeCooldown = Math.max(10, profile.fireInterval() + 8);
		this.fireCooldown = Math.max(this.fireCooldown, 5);
		this.m_6674_(InteractionHand.MAIN_HAND);
	}

	/**
	 * Nets fly at 1.55 with 0.42 of the predicted spread, never under 0.01. Another net waits 24
	 * calls and guns at least 7.
	 */
	private void throwCaptureNet(final KorosenseiEntity target, final ClassEStudentProfile profile) {
		final Vec3 shooterEye = this.m_20182_().m_82520_(0.0D, this.m_20192_(), 0.0D);
		final Prediction prediction = this.computePrediction(target, shooterEye, profile);

		final AntiSenseiCaptureNetEntity net = new AntiSenseiCaptureNetEntity(this.m_9236_(), this);
		net.m_6034_(shooterEye.f_82479_, shooterEye.f_82480_ - 0.14D, shooterEye.f_82481_);
		net.m_6686_(prediction.aimDirection().f_82479_, prediction.aimDirection().f_82480_, prediction.aimDirection().f_82481_, 1.55F, Math.max(0.01F, prediction.spread() * 0.42F));
		this.m_9236_().m_7967_(net);

		this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_12642_, SoundSource.HOSTILE, 0.72F, 0.82F + this.f_19796_.m_188501_() * 0.12F);
		this.captureCooldown = 24;
		this.fireCooldown = Math.max(this.fireCooldown, 7);
	}

	private void throwGrenade(final KorosenseiEntity target, final ClassEStudentProfile profile) {
		// Only OKUDA and TERASAKA throw the powder-packed grenade. It flies faster (1.35 against
		// 1.15) and recharges sooner (42 against 54 calls).
		final boolean powder = profile == ClassEStudentProfile.OKUDA || profile == ClassEStudentProfile.TERASAKA;
		final ItemStack stack = new ItemStack(powder ? ModItems.POWDER_PACKED_ANTI_SENSEI_GRENADE.get() : ModItems.ANTI_SENSEI_GRENADE.get());
		final AntiSenseiGrenadeEntity grenade = new AntiSenseiGrenadeEntity(this.m_9236_(), this, stack, powder);

		final Vec3 shooterEye = this.m_20182_().m_82520_(0.0D, this.m_20192_(), 0.0D);
		final Prediction prediction = this.computePrediction(target, shooterEye, profile);
		grenade.m_6034_(shooterEye.f_82479_, shooterEye.f_82480_ - 0.14D, shooterEye.f_82481_);
		// Adding 0.12 to the vertical aim lofts the throw above the straight aim line.
		grenade.m_6686_(prediction.aimDirection().f_82479_, prediction.aimDirection().f_82480_ + 0.12D, prediction.aimDirection().f_82481_, powder ? 1.35F : 1.15F, 0.09F);
		this.m_9236_().m_7967_(grenade);

		this.m_9236_().m_5594_(null, this.m_20183_(), SoundEvents.f_12473_, SoundSource.HOSTILE, 0.82F, powder ? 0.74F : 0.96F);
		this.grenadeCooldown = powder ? 42 : 54;
		this.fireCooldown = Math.max(this.fireCooldown, 8);
	}

	/**
	 * Aims at 56% of the target's height, leading it by a velocity scaled and bent sideways toward
	 * the expected dodge. The intercept time always uses the profile's bullet speed, even for
	 * knives, nets and grenades.
	 */
	private Prediction computePrediction(final KorosenseiEntity target, final Vec3 shooterEye, final ClassEStudentProfile profile) {
		final Vec3 targetPoint = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.56D, 0.0D);
		final Vec3 velocity = target.m_20184_();

		Vec3 toTarget = targetPoint.m_82546_(shooterEye);
		Vec3 horizontal = new Vec3(toTarget.f_82479_, 0.0D, toTarget.f_82481_);
		final Vec3 side = horizontal.m_82556_() > 0.0001D
			? new Vec3(-horizontal.f_82481_, 0.0D, horizontal.f_82479_).m_82541_()
			: new Vec3(1.0D, 0.0D, 0.0D);

		// A dodging target reports its own side; otherwise the side is read from which way its
		// motion crosses the line of sight, or 0 if neither.
		final float dodgeSignal = target.getDodgingTicks() > 0 ? target.getDodgeSideDirection() : inferDodgeSide(shooterEye, targetPoint, velocity);
		Vec3 predictedVelocity = velocity.m_82490_(0.82D + this.combatAnalysis * profile.leadFactor())
			.m_82549_(side.m_82490_(dodgeSignal * (0.08D + this.combatAnalysis * 0.24D) * profile.dodgeReadFactor()));

		final double interceptTime = solveInterceptTime(shooterEye, targetPoint, predictedVelocity, Math.max(0.001F, profile.bulletSpeed()));
		// The intercept time is scaled by 0.86 + analysis × 0.22, so more practiced shooters lead
		// further.
		Vec3 predictedPoint = targetPoint.m_82549_(predictedVelocity.m_82490_(interceptTime * (0.86D + this.combatAnalysis * 0.22D)));

		if (target.getDodgingTicks() > 0) {
			predictedPoint = predictedPoint.m_82549_(side.m_82490_(dodgeSignal * (0.22D + this.combatAnalysis * 0.48D) * profile.dodgeReadFactor()));
		}

		// From behind the target, stealthy profiles shift the aim 0.24 against the dodge signal.
		if (profile.stealthy() && this.isFromBlindSpot(target)) {
			predictedPoint = predictedPoint.m_82549_(side.m_82490_(dodgeSignal * -0.24D));
		}

		final Vec3 aimDirection = predictedPoint.m_82546_(shooterEye).m_82541_();
		// Example: base spread 0.05 at analysis 1.0 gives 0.015, unless the profile minimum is
		// higher. Unpredictable profiles add up to 0.004 at random.
		float spread = Math.max(profile.minimumSpread(), profile.baseSpread() * (1.0F - this.combatAnalysis * 0.7F));
		if (profile.archetype() == ClassEStudentProfile.CombatArchetype.UNPREDICTABLE) {
			spread += 0.004F * this.f_19796_.m_188501_();
		}
		return new Prediction(aimDirection, spread);
	}

	/**
	 * Starts from the profile's factor, adding 0.05 for a stealthy shot from the blind spot and
	 * 0.01 for grenadiers.
	 */
	private float resolveDamageFactor(final KorosenseiEntity target, final ClassEStudentProfile profile) {
		float factor = profile.damageFactor();
		if (profile.stealthy() && this.isFromBlindSpot(target)) {
			factor += 0.05F;
		}
		if (profile.archetype() == ClassEStudentProfile.CombatArchetype.GRENADIER) {
			factor += 0.01F;
		}
		return factor;
	}

	private boolean isFromBlindSpot(final KorosenseiEntity target) {
		final Vec3 toAttacker = this.m_20182_().m_82546_(target.m_20182_()).m_82541_();
		// A dot product below -0.18 puts the attacker more than about 100 degrees from the
		// target's m_20154_ direction, meaning mostly behind it.
		return target.m_20154_().m_82541_().m_82526_(toAttacker) < -0.18D;
	}

	private static float inferDodgeSide(final Vec3 shooterEye, final Vec3 targetPoint, final Vec3 velocity) {
		final Vec3 toTarget = targetPoint.m_82546_(shooterEye);
		// The sign of this horizontal cross product tells which side of the line of sight the
		// target is moving toward. Motion nearly along that line yields 0.
		final double cross = toTarget.f_82479_ * velocity.f_82481_ - toTarget.f_82481_ * velocity.f_82479_;
		if (Math.abs(cross) < 0.0001D) {
			return 0.0F;
		}
		return (float) Math.signum(cross);
	}

	// Smallest positive root of |relative + velocity * t| = speed * t, capped at 30 ticks.
	private static double solveInterceptTime(final Vec3 shooterEye, final Vec3 targetPoint, final Vec3 velocity, final float projectileSpeed) {
		final Vec3 relative = targetPoint.m_82546_(shooterEye);
		final double speed = projectileSpeed;
		// Expanding the squared distance gives a·t² + b·t + c = 0, where a is the target's squared
		// speed minus the projectile's squared speed.
		final double a = velocity.m_82556_() - speed * speed;
		final double b = 2.0D * relative.m_82526_(velocity);
		final double c = relative.m_82556_();

		// When the two speeds match, the equation is linear. An interception exists only while the
		// target closes in (b below 0); otherwise 0 is returned.
		if (Math.abs(a) < 1.0E-6D) {
			return b < 0.0D ? Math.min(30.0D, -c / b) : 0.0D;
		}

		final double discriminant = b * b - 4.0D * a * c;
		// With no real root, the target cannot be caught, so straight-line travel time is used
		// instead.
		if (discriminant < 0.0D) {
			return Math.min(30.0D, relative.m_82553_() / Math.max(0.001D, speed));
		}

		final double sqrt = Math.sqrt(discriminant);
		final double t1 = (-b - sqrt) / (2.0D * a);
		final double t2 = (-b + sqrt) / (2.0D * a);

		// Example: a still target 10 blocks away with speed 2 gives a = -4, b = 0, c = 100, roots
		// 5 and -5, and therefore 5.
		double best = Double.POSITIVE_INFINITY;
		if (t1 > 0.0D) {
			best = t1;
		}
		if (t2 > 0.0D) {
			best = Math.min(best, t2);
		}
		// If neither root is positive, the straight-line travel time is used as well.
		if (!Double.isFinite(best)) {
			best = relative.m_82553_() / Math.max(0.001D, speed);
		}
		return Math.min(30.0D, best);
	}

	/**
	 * Deflects a direction by independent random yaw and pitch amounts in [-spread, spread] along
	 * its horizontal side and up axes. A vertical direction uses the x axis as its side.
	 */
	private Vec3 spreadDirection(final Vec3 direction, final double spread) {
		Vec3 side = new Vec3(-direction.f_82481_, 0.0D, direction.f_82479_);
		if (side.m_82556_() < 0.0001D) {
			side = new Vec3(1.0D, 0.0D, 0.0D);
		}
		side = side.m_82541_();
		final Vec3 up = direction.m_82537_(side).m_82541_();
		final double yaw = (this.f_19796_.m_188500_() * 2.0D - 1.0D) * spread;
		final double pitch = (this.f_19796_.m_188500_() * 2.0D - 1.0D) * spread;
		return direction.m_82549_(side.m_82490_(yaw)).m_82549_(up.m_82490_(pitch)).m_82541_();
	}

	/**
	 * Pairs the normalized aim direction with the inaccuracy passed to each projectile's launch.
	 */
	private record Prediction(Vec3 aimDirection, float spread) {
	}
}
