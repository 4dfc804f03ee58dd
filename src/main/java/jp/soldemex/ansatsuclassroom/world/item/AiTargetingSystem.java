/*
 * Runs an auto-aim loop for a handgun that AiTargetingHandgunItem fires. On each server tick,
 * tickServer finds the player's active power cell and tracks a KorosenseiEntity. It learns from
 * that target's motion, predicts an intercept point, turns the player toward it, and calls
 * autoFire once lock, alignment, range, cooldown and ammo checks pass. All learning and lock state
 * lives in a compound under ROOT_TAG on the power cell stack, so it stays with that item between
 * ticks. getLearningProfile turns the stored counts into a confidence that scales the work of
 * computePrediction and planVolley, and recordShot, recordHit and recordNearMiss write results
 * back into the same compound.
 */
package jp.soldemex.ansatsuclassroom.world.item;

import java.util.Comparator;

import jp.soldemex.ansatsuclassroom.registry.ModItems;
import jp.soldemex.ansatsuclassroom.world.entity.KorosenseiEntity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public final class AiTargetingSystem {
	/**
	 * solveInterceptTime treats this as distance per tick, so intercept times come out in ticks.
	 */
	public static final float HANDGUN_BULLET_SPEED = 4.45F;
	/**
	 * Base fire cooldown that recordShot adjusts for confidence, range, intercept time and the
	 * return trap.
	 */
	public static final int HANDGUN_FIRE_INTERVAL_TICKS = 3;

	/**
	 * Key of the nested compound that data() keeps on the cell stack; every key below is stored
	 * inside it.
	 */
	private static final String ROOT_TAG = "AiTracking";
	private static final String ACTIVE_TAG = "Active";
	private static final String OBSERVATIONS_TAG = "Observations";
	private static final String DODGE_OBSERVATIONS_TAG = "DodgeObservations";
	private static final String SHOTS_TAG = "Shots";
	private static final String HITS_TAG = "Hits";
	private static final String LOCK_TICKS_TAG = "LockTicks";
	private static final String FIRE_COOLDOWN_TAG = "FireCooldown";
	private static final String AVERAGE_DODGE_SIDE_TAG = "AverageDodgeSide";
	private static final String AVERAGE_DODGE_SPEED_TAG = "AverageDodgeSpeed";
	private static final String AVERAGE_SPEED_TAG = "AverageSpeed";
	private static final String AVERAGE_ACCELERATION_X_TAG = "AverageAccelerationX";
	private static final String AVERAGE_ACCELERATION_Y_TAG = "AverageAccelerationY";
	private static final String AVERAGE_ACCELERATION_Z_TAG = "AverageAccelerationZ";
	private static final String LAST_VELOCITY_X_TAG = "LastVelocityX";
	private static final String LAST_VELOCITY_Y_TAG = "LastVelocityY";
	private static final String LAST_VELOCITY_Z_TAG = "LastVelocityZ";
	private static final String HAS_VELOCITY_SAMPLE_TAG = "HasVelocitySample";
	private static final String TRACKED_TARGET_ID_TAG = "TrackedTargetId";

	/**
	 * Radius of the search box, and the maximum distance at which a cached target stays tracked;
	 * the code compares it squared against m_20280_.
	 */
	private static final double TRACK_RANGE = 144.0;
	private static final double FIRE_RANGE = 112.0;
	/**
	 * Upper bound on solver output; tickServer multiplies it by the plan's interceptAllowance to
	 * form the firing window.
	 */
	private static final double MAX_INTERCEPT_TICKS = 30.0;

	private AiTargetingSystem() {
	}

	/**
	 * The cooldown counts down on every call that finds an active cell, even without the handgun,
	 * while tracking and learning run only every other tick. Lock decays by 3 when the handgun is
	 * not held and by 4 when no live target is found.
	 */
	public static void tickServer(Player player) {
		ItemStack activeCell = findActivePowerCell(player);
		if (activeCell.m_41619_()) {
			return;
		}

		tickCooldowns(activeCell);

		ItemStack mainhand = player.m_21205_();
		if (!(mainhand.m_41720_() instanceof AiTargetingHandgunItem handgun)) {
			decayLock(activeCell, 3);
			return;
		}
		// Odd values of f_19797_ return here, so observation, acceleration sampling and firing run
		// at most every second tick. The acceleration averages therefore measure velocity change
		// across two ticks.
		if ((player.f_19797_ & 1) != 0) {
			return;
		}

		KorosenseiEntity korosensei = findTrackedKorosensei(player, activeCell);
		if (korosensei == null || !korosensei.m_6084_()) {
			decayLock(activeCell, 4);
			return;
		}

		observe(player, activeCell, korosensei);

		LearningProfile learning = getLearningProfile(activeCell);
		Prediction prediction = computePrediction(player, korosensei, HANDGUN_BULLET_SPEED, activeCell, player.f_19797_);
		orientPlayer(player, prediction.aimPoint());

		VolleyPlan volleyPlan = planVolley(activeCell, korosensei, prediction);
		// A planned return trap raises the lock threshold by one tick, and planVolley already
		// requires 6 lock ticks for a trap, so the two rules agree.
		boolean solverReady = learning.lockTicks() >= (volleyPlan.returnTrapEnabled() ? 6 : 5)
			&& prediction.confidence() >= 0.12F;
		boolean windowOpen = prediction.alignment() >= volleyPlan.requiredAlignment()
			&& prediction.interceptTime() <= MAX_INTERCEPT_TICKS * volleyPlan.interceptAllowance();
		if (!solverReady || !windowOpen) {
			return;
		}

		// The distance tested here runs from the eye to the current target point, not to the
		// predicted one.
		if (prediction.distance() > FIRE_RANGE || !player.m_142582_(korosensei) || getFireCooldown(activeCell) > 0) {
			return;
		}

		// Ammo is checked only when m_150110_().f_35937_ is false.
		if (!player.m_150110_().f_35937_ && AntiSenseiWeaponHelper.findAmmo(player, ModItems.ANTI_SENSEI_ROUND.get()).m_41619_()) {
			return;
		}

		handgun.autoFire(player.m_9236_(), player, mainhand, activeCell, korosensei, prediction, volleyPlan);
	}

	public static boolean isPowerCellActive(ItemStack stack) {
		return !stack.m_41619_() && stack.m_150930_(ModItems.AI_POWER_CELL.get()) && data(stack).m_128471_(ACTIVE_TAG);
	}

	/**
	 * Switching a cell off resets lock, cooldown and the cached target id (to -1), so a later
	 * activation searches afresh and rebuilds lock from zero. Learned counts and averages are
	 * kept.
	 */
	public static void setPowerCellActive(ItemStack stack, boolean active) {
		CompoundTag data = data(stack);
		data.m_128379_(ACTIVE_TAG, active);
		if (!active) {
			data.m_128405_(LOCK_TICKS_TAG, 0);
			data.m_128405_(FIRE_COOLDOWN_TAG, 0);
			data.m_128405_(TRACKED_TARGET_ID_TAG, -1);
		}
	}

	/**
	 * The test compares references, so only the exact stack passed as keep is spared; every other
	 * power cell in either inventory list is switched off.
	 */
	public static void deactivateOtherPowerCells(Player player, ItemStack keep) {
		for (ItemStack stack : player.m_150109_().f_35974_) {
			if (stack != keep && stack.m_150930_(ModItems.AI_POWER_CELL.get())) {
				setPowerCellActive(stack, false);
			}
		}
		for (ItemStack stack : player.m_150109_().f_35976_) {
			if (stack != keep && stack.m_150930_(ModItems.AI_POWER_CELL.get())) {
				setPowerCellActive(stack, false);
			}
		}
	}

	/**
	 * Scans f_35974_ before f_35976_ and returns the first active cell, or f_41583_ when neither
	 * list holds one.
	 */
	public static ItemStack findActivePowerCell(Player player) {
		for (ItemStack stack : player.m_150109_().f_35974_) {
			if (isPowerCellActive(stack)) {
				return stack;
			}
		}
		for (ItemStack stack : player.m_150109_().f_35976_) {
			if (isPowerCellActive(stack)) {
				return stack;
			}
		}
		return ItemStack.f_41583_;
	}

	public static ItemStack findAnyPowerCell(Player player) {
		for (ItemStack stack : player.m_150109_().f_35974_) {
			if (stack.m_150930_(ModItems.AI_POWER_CELL.get())) {
				return stack;
			}
		}
		for (ItemStack stack : player.m_150109_().f_35976_) {
			if (stack.m_150930_(ModItems.AI_POWER_CELL.get())) {
				return stack;
			}
		}
		return ItemStack.f_41583_;
	}

	/**
	 * An already active cell is switched off. Otherwise the first power cell found is switched on
	 * and all others are switched off. Returns false only when no power cell is found, and sends
	 * the message only when the level's f_46443_ is false.
	 */
	public static boolean togglePowerCell(Player player) {
		ItemStack activeStack = findActivePowerCell(player);
		ItemStack target = activeStack.m_41619_() ? findAnyPowerCell(player) : activeStack;
		if (target.m_41619_()) {
			return false;
		}

		boolean nextState = !isPowerCellActive(target);
		setPowerCellActive(target, nextState);
		if (nextState) {
			deactivateOtherPowerCells(player, target);
		}
		if (!player.m_9236_().f_46443_) {
			player.m_5661_(Component.m_237115_(
				nextState ? "message.ansatsu_classroom.ai_power_on" : "message.ansatsu_classroom.ai_power_off"), true);
		}
		return true;
	}

	@Nullable
	public static KorosenseiEntity findTrackedKorosensei(Player player) {
		ItemStack activeCell = findActivePowerCell(player);
		if (activeCell.m_41619_()) {
			activeCell = findAnyPowerCell(player);
		}
		if (activeCell.m_41619_()) {
			return null;
		}
		return findTrackedKorosensei(player, activeCell);
	}

	@Nullable
	public static KorosenseiEntity findTrackedKorosensei(Player player, ItemStack powerCell) {
		Level level = player.m_9236_();
		CompoundTag data = data(powerCell);
		int trackedId = data.m_128451_(TRACKED_TARGET_ID_TAG);
		// An id of zero or below, including the -1 written when nothing was found, skips the cache
		// and forces a fresh search.
		if (trackedId > 0) {
			Entity tracked = level.m_6815_(trackedId);
			if (tracked instanceof KorosenseiEntity knownSensei
				&& knownSensei.m_6084_()
				&& player.m_20280_(knownSensei) <= TRACK_RANGE * TRACK_RANGE) {
				return knownSensei;
			}
		}

		Vec3 center = player.m_20182_();
		AABB searchArea = new AABB(center, center).m_82400_(TRACK_RANGE);
		KorosenseiEntity target = level.m_6443_(KorosenseiEntity.class, searchArea, LivingEntity::m_6084_)
			.stream()
			.max(Comparator.comparingDouble(candidate -> {
				double score = -player.m_20280_(candidate);
				if (player.m_142582_(candidate)) {
					score += 512.0;
				}
				if (candidate.getDodgingTicks() > 0) {
					score += 96.0;
				}
				if (candidate.isFullDefenseActive()) {
					score -= 48.0;
				}
				return score;
			}))
			.orElse(null);

		// Caches the winner's id, or -1 when nothing was found, so the next call can skip the
		// search.
		data.m_128405_(TRACKED_TARGET_ID_TAG, target == null ? -1 : target.m_19879_());
		return target;
	}

	/**
	 * Each counter becomes a ratio (96 observations, 30 dodge observations, 54 shots and 4 hits
	 * each give 1), the ratios are weighted, and the sum is multiplied by a lock factor. With all
	 * ratios at 1, raw is 0.18+0.27+0.23+0.07+0.32+0.12 = 1.19. A fresh cell with 14 lock ticks
	 * has lockScore 0.38+0.5*0.62 = 0.69 and raw 0.18, giving 0.124, just above the 0.12
	 * tickServer needs.
	 */
	public static LearningProfile getLearningProfile(ItemStack powerCell) {
		CompoundTag data = data(powerCell);
		int observations = data.m_128451_(OBSERVATIONS_TAG);
		int dodgeObservations = data.m_128451_(DODGE_OBSERVATIONS_TAG);
		int shots = data.m_128451_(SHOTS_TAG);
		int hits = data.m_128451_(HITS_TAG);
		int lockTicks = data.m_128451_(LOCK_TICKS_TAG);
		float averageDodgeSide = Mth.m_14036_(data.m_128457_(AVERAGE_DODGE_SIDE_TAG), -1.0F, 1.0F);
		float averageDodgeSpeed = Math.max(0.0F, data.m_128457_(AVERAGE_DODGE_SPEED_TAG));
		float averageSpeed = Math.max(0.0F, data.m_128457_(AVERAGE_SPEED_TAG));
		Vec3 averageAcceleration = new Vec3(
			data.m_128459_(AVERAGE_ACCELERATION_X_TAG),
			data.m_128459_(AVERAGE_ACCELERATION_Y_TAG),
			data.m_128459_(AVERAGE_ACCELERATION_Z_TAG));

		float observationScore = saturate(observations / 96.0F);
		float dodgeScore = saturate(dodgeObservations / 30.0F);
		float shotScore = saturate(shots / 54.0F);
		float hitScore = saturate(hits / 4.0F);
		float lockScore = 0.38F + saturate(lockTicks / 28.0F) * 0.62F;
		float accelerationScore = saturate((float) averageAcceleration.m_82553_() / 0.08F);

		float raw = 0.18F
			+ observationScore * 0.27F
			+ dodgeScore * 0.23F
			+ shotScore * 0.07F
			+ hitScore * 0.32F
			+ accelerationScore * 0.12F;
		float confidence = Mth.m_14036_(raw * lockScore, 0.08F, 0.999F);
		return new LearningProfile(
			observations,
			dodgeObservations,
			shots,
			hits,
			lockTicks,
			confidence,
			averageDodgeSide,
			averageDodgeSpeed,
			averageSpeed,
			averageAcceleration);
	}

	/**
	 * Solves for the intercept time twice. A rough velocity gives a first time, which then weights
	 * the acceleration term of a refined velocity before the final solve. The aim point adds
	 * velocity lead, a quadratic acceleration term and a sideways dodge offset, then a repeatable
	 * jitter.
	 */
	public static Prediction computePrediction(Player player, KorosenseiEntity target, float bulletSpeed, ItemStack powerCell, int tickSeed) {
		LearningProfile profile = getLearningProfile(powerCell);
		Vec3 muzzle = player.m_146892_();
		// Aims at 0.56 of the target's height above its position.
		Vec3 targetPoint = target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.56, 0.0);
		Vec3 currentVelocity = target.m_20184_();
		Vec3 acceleration = profile.averageAcceleration();
		float confidence = profile.confidence();

		Vec3 toTarget = targetPoint.m_82546_(muzzle);
		Vec3 horizontalToTarget = new Vec3(toTarget.f_82479_, 0.0, toTarget.f_82481_);
		// side is the horizontal perpendicular (-z, 0, x) of the line of sight; when the target is
		// almost straight above or below, it falls back to +X.
		Vec3 side = horizontalToTarget.m_82556_() > 0.0001
			? new Vec3(-horizontalToTarget.f_82481_, 0.0, horizontalToTarget.f_82479_).m_82541_()
			: new Vec3(1.0, 0.0, 0.0);
		// The sign from inferDodgeSide matches this side vector: velocity dot side equals its
		// cross value up to scale, so +1 means moving along side.
		float inferredSide = inferDodgeSide(muzzle, targetPoint, currentVelocity);
		float liveSide = target.getDodgingTicks() > 0 ? target.getDodgeSideDirection() : 0.0F;
		// Blends the learned side preference, the current lateral motion and, while the target
		// dodges, its reported side. Higher confidence gives the learned and live terms more
		// weight.
		float dodgeBias = Mth.m_14036_(
			profile.averageDodgeSide() * (0.22F + confidence * 0.76F)
				+ inferredSide * 0.34F
				+ liveSide * (0.28F + confidence * 0.58F),
			-1.0F,
			1.0F);
		Vec3 latentDodgeVelocity = side.m_82490_(dodgeBias * (0.12 + profile.averageDodgeSpeed() * (0.22 + confidence * 0.44)));
		Vec3 predictedVelocity = currentVelocity.m_82490_(Mth.m_14139_(confidence, 0.78, 1.14))
			.m_82549_(latentDodgeVelocity)
			.m_82549_(acceleration.m_82490_(0.18 + confidence * 0.34));

		// This first estimate serves only to weight the acceleration term of the refined velocity
		// below.
		double interceptTicks = solveInterceptTime(muzzle, targetPoint, predictedVelocity, bulletSpeed);
		predictedVelocity = currentVelocity.m_82490_(Mth.m_14139_(confidence, 0.88, 1.18))
			.m_82549_(latentDodgeVelocity.m_82490_(1.10 + confidence * 1.18))
			.m_82549_(side.m_82490_(profile.averageDodgeSide() * profile.averageSpeed() * (0.08F + confidence * 0.05F)))
			.m_82549_(acceleration.m_82490_(interceptTicks * (0.14 + confidence * 0.24)));
		interceptTicks = solveInterceptTime(muzzle, targetPoint, predictedVelocity, bulletSpeed);

		double leadScale = Mth.m_14139_(confidence, 0.82, 1.20);
		Vec3 predictedPoint = targetPoint
			.m_82549_(predictedVelocity.m_82490_(interceptTicks * leadScale))
			.m_82549_(acceleration.m_82490_(interceptTicks * interceptTicks * (0.08 + confidence * 0.18)));

		double dodgeOffsetScale = (0.14 + profile.averageDodgeSpeed() * 0.36 + profile.averageSpeed() * 0.12)
			* (0.18 + confidence * 0.92);
		float activeDodgeBoost = target.getDodgingTicks() > 0
			? (target.getDodgeAnimationStyle() >= 2 ? 1.45F : 1.12F)
			: 1.0F;
		predictedPoint = predictedPoint.m_82549_(side.m_82490_(dodgeBias * dodgeOffsetScale * interceptTicks * 0.18 * activeDodgeBoost));

		// Under full defense the computed lead is replaced by a point at 0.34 of height on the
		// current position; the jitter below still applies.
		if (target.isFullDefenseActive()) {
			predictedPoint = target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.34, 0.0);
		}

		// The jitter comes from tickSeed and the shot and observation counts through sin and cos,
		// so the same inputs repeat the same offset. Its size comes from squared confidence, with
		// 0.55 and 0.006 as its ends.
		double lowLockJitter = Mth.m_14139_(confidence * confidence, 0.55, 0.006);
		double jitterSeed = tickSeed * 0.28 + profile.shots() * 0.47 + profile.observations() * 0.013;
		predictedPoint = predictedPoint.m_82549_(side.m_82490_(Math.sin(jitterSeed) * lowLockJitter));
		predictedPoint = predictedPoint.m_82520_(0.0, Math.cos(jitterSeed * 1.38) * lowLockJitter * 0.12, 0.0);

		Vec3 intent = predictedPoint.m_82546_(muzzle);
		// Falls back to the player's current look vector when the aim point coincides with the
		// eye.
		Vec3 direction = intent.m_82556_() > 1.0E-6 ? intent.m_82541_() : player.m_20154_().m_82541_();
		float trackingStrength = 0.035F + confidence * confidence * 0.22F
			+ (float) acceleration.m_82553_() * 0.12F
			+ (target.getDodgingTicks() > 0 ? 0.045F : 0.0F);
		trackingStrength = Mth.m_14036_(trackingStrength, 0.03F, 0.38F);

		float inaccuracy = Math.max(0.0012F, (0.18F - confidence * 0.16F - (float) acceleration.m_82553_() * 0.26F) * 0.18F);
		// Maps the dot product of the current look and the desired direction so that 0.45 gives 0,
		// 1 gives 1 and 0.725 gives 0.5. tickServer calls this before orientPlayer, so the value
		// reflects the look before the turn.
		float alignment = (float) ((player.m_20154_().m_82541_().m_82526_(direction) - 0.45) / 0.55);
		alignment = Mth.m_14036_(alignment, 0.0F, 1.0F);
		// targetVelocity in the result holds the refined predicted velocity, not the live one, and
		// distance uses the unshifted target point.
		return new Prediction(
			muzzle,
			targetPoint,
			predictedPoint,
			predictedVelocity,
			direction,
			confidence,
			dodgeBias,
			trackingStrength,
			inaccuracy,
			interceptTicks,
			alignment,
			muzzle.m_82554_(targetPoint));
	}

	/**
	 * Counts the shot and sets the cooldown to 3, minus m_14143_ of confidence*2.4, plus one each
	 * for range over 88, intercept over 16 ticks and a return trap, but never below 1.
	 */
	public static void recordShot(ItemStack powerCell, Prediction prediction, VolleyPlan volleyPlan) {
		CompoundTag data = data(powerCell);
		data.m_128405_(SHOTS_TAG, data.m_128451_(SHOTS_TAG) + 1);
		int cooldown = HANDGUN_FIRE_INTERVAL_TICKS
			- Mth.m_14143_(prediction.confidence() * 2.4F)
			+ (prediction.distance() > 88.0 ? 1 : 0)
			+ (prediction.interceptTime() > 16.0 ? 1 : 0)
			+ (volleyPlan.returnTrapEnabled() ? 1 : 0);
		data.m_128405_(FIRE_COOLDOWN_TAG, Math.max(1, cooldown));
	}

	/**
	 * Weights a hit far above a normal observation: +16 observations, +7 dodge observations and
	 * +14 lock ticks, with lock capped at 120 as in observe.
	 */
	public static void recordHit(Player player) {
		ItemStack powerCell = findActivePowerCell(player);
		if (powerCell.m_41619_()) {
			return;
		}

		CompoundTag data = data(powerCell);
		data.m_128405_(HITS_TAG, data.m_128451_(HITS_TAG) + 1);
		data.m_128405_(OBSERVATIONS_TAG, data.m_128451_(OBSERVATIONS_TAG) + 16);
		data.m_128405_(DODGE_OBSERVATIONS_TAG, data.m_128451_(DODGE_OBSERVATIONS_TAG) + 7);
		data.m_128405_(LOCK_TICKS_TAG, Math.min(120, data.m_128451_(LOCK_TICKS_TAG) + 14));
	}

	/**
	 * A dodge hint doubles the observation gain (6 instead of 3) and quadruples the dodge
	 * observations (4 instead of 1); lock gain grows with nearMissScore.
	 */
	public static void recordNearMiss(Player player, float nearMissScore, boolean dodgeHint) {
		ItemStack powerCell = findActivePowerCell(player);
		if (powerCell.m_41619_()) {
			return;
		}

		CompoundTag data = data(powerCell);
		int observations = dodgeHint ? 6 : 3;
		int dodgeObservations = dodgeHint ? 4 : 1;
		data.m_128405_(OBSERVATIONS_TAG, data.m_128451_(OBSERVATIONS_TAG) + observations);
		data.m_128405_(DODGE_OBSERVATIONS_TAG, data.m_128451_(DODGE_OBSERVATIONS_TAG) + dodgeObservations);
		data.m_128405_(LOCK_TICKS_TAG, Math.min(120, data.m_128451_(LOCK_TICKS_TAG) + Mth.m_14143_(3.0F + nearMissScore * 5.0F)));
	}

	/**
	 * Converts the direction to degrees, offsets yaw by -90, and writes the same yaw to every
	 * rotation setter and to f_19859_, with pitch to f_19860_, so all stored angles agree for this
	 * tick.
	 */
	public static void orientPlayer(Player player, Vec3 targetPoint) {
		Vec3 toTarget = targetPoint.m_82546_(player.m_146892_());
		// A near-zero direction gives no usable angle, so the player is left unchanged.
		if (toTarget.m_82556_() < 1.0E-6) {
			return;
		}

		double horizontal = Math.sqrt(toTarget.f_82479_ * toTarget.f_82479_ + toTarget.f_82481_ * toTarget.f_82481_);
		float yaw = (float) (Mth.m_14136_(toTarget.f_82481_, toTarget.f_82479_) * (180.0 / Math.PI)) - 90.0F;
		float pitch = (float) -(Mth.m_14136_(toTarget.f_82480_, horizontal) * (180.0 / Math.PI));
		player.m_146922_(yaw);
		player.m_146926_(pitch);
		player.m_5616_(yaw);
		player.m_5618_(yaw);
		player.f_19859_ = yaw;
		player.f_19860_ = pitch;
	}

	/**
	 * Runs once per processed tick that has a live target; a dodging target adds 3 instead of 1 to
	 * observations and to dodge observations.
	 */
	private static void observe(Player player, ItemStack powerCell, KorosenseiEntity target) {
		CompoundTag data = data(powerCell);
		int observationGain = target.getDodgingTicks() > 0 ? 3 : 1;
		data.m_128405_(OBSERVATIONS_TAG, data.m_128451_(OBSERVATIONS_TAG) + observationGain);
		data.m_128405_(LOCK_TICKS_TAG, Math.min(120, data.m_128451_(LOCK_TICKS_TAG) + (target.getDodgingTicks() > 0 ? 3 : 2)));

		float horizontalSpeed = (float) new Vec3(target.m_20184_().f_82479_, 0.0, target.m_20184_().f_82481_).m_82553_();
		// Blended through m_14179_ with factor 0.06, slower than the acceleration (0.18) and dodge
		// (0.18, 0.22) blends below.
		data.m_128350_(AVERAGE_SPEED_TAG, Mth.m_14179_(0.06F, data.m_128457_(AVERAGE_SPEED_TAG), horizontalSpeed));

		// The first call only stores a velocity sample, because acceleration needs a previous
		// value.
		if (data.m_128471_(HAS_VELOCITY_SAMPLE_TAG)) {
			Vec3 previousVelocity = new Vec3(
				data.m_128459_(LAST_VELOCITY_X_TAG),
				data.m_128459_(LAST_VELOCITY_Y_TAG),
				data.m_128459_(LAST_VELOCITY_Z_TAG));
			Vec3 acceleration = target.m_20184_().m_82546_(previousVelocity);
			data.m_128347_(AVERAGE_ACCELERATION_X_TAG,
				Mth.m_14139_(0.18, data.m_128459_(AVERAGE_ACCELERATION_X_TAG), acceleration.f_82479_));
			data.m_128347_(AVERAGE_ACCELERATION_Y_TAG,
				Mth.m_14139_(0.18, data.m_128459_(AVERAGE_ACCELERATION_Y_TAG), acceleration.f_82480_));
			data.m_128347_(AVERAGE_ACCELERATION_Z_TAG,
				Mth.m_14139_(0.18, data.m_128459_(AVERAGE_ACCELERATION_Z_TAG), acceleration.f_82481_));
		}
		data.m_128379_(HAS_VELOCITY_SAMPLE_TAG, true);
		data.m_128347_(LAST_VELOCITY_X_TAG, target.m_20184_().f_82479_);
		data.m_128347_(LAST_VELOCITY_Y_TAG, target.m_20184_().f_82480_);
		data.m_128347_(LAST_VELOCITY_Z_TAG, target.m_20184_().f_82481_);

		float actualSide = inferDodgeSide(player.m_146892_(), target.m_20182_(), target.m_20184_());
		// inferDodgeSide returns only -1, 0 or 1, so the 0.45 threshold passes any nonzero lateral
		// motion.
		if (target.getDodgingTicks() > 0 || Math.abs(actualSide) > 0.45F) {
			data.m_128405_(DODGE_OBSERVATIONS_TAG,
				data.m_128451_(DODGE_OBSERVATIONS_TAG) + (target.getDodgingTicks() > 0 ? 3 : 1));
			// Uses the target's reported dodge side while it dodges and reports a nonzero side;
			// otherwise uses the inferred side.
			float observedSide = target.getDodgingTicks() > 0 && target.getDodgeSideDirection() != 0
				? target.getDodgeSideDirection()
				: actualSide;
			data.m_128350_(AVERAGE_DODGE_SIDE_TAG,
				Mth.m_14179_(0.18F, data.m_128457_(AVERAGE_DODGE_SIDE_TAG), observedSide));
			data.m_128350_(AVERAGE_DODGE_SPEED_TAG,
				Mth.m_14179_(0.22F, data.m_128457_(AVERAGE_DODGE_SPEED_TAG), horizontalSpeed));
		}
	}

	private static void tickCooldowns(ItemStack powerCell) {
		CompoundTag data = data(powerCell);
		if (data.m_128451_(FIRE_COOLDOWN_TAG) > 0) {
			data.m_128405_(FIRE_COOLDOWN_TAG, data.m_128451_(FIRE_COOLDOWN_TAG) - 1);
		}
	}

	/**
	 * Floors lock at 0 so repeated decay cannot go negative.
	 */
	private static void decayLock(ItemStack powerCell, int amount) {
		CompoundTag data = data(powerCell);
		data.m_128405_(LOCK_TICKS_TAG, Math.max(0, data.m_128451_(LOCK_TICKS_TAG) - amount));
	}

	private static int getFireCooldown(ItemStack powerCell) {
		return data(powerCell).m_128451_(FIRE_COOLDOWN_TAG);
	}

	/**
	 * Creates the nested compound on first access, so every read and write here targets the same
	 * compound stored on the stack itself.
	 */
	private static CompoundTag data(ItemStack powerCell) {
		CompoundTag root = powerCell.m_41784_();
		if (!root.m_128425_(ROOT_TAG, Tag.f_178203_)) {
			root.m_128365_(ROOT_TAG, new CompoundTag());
		}
		return root.m_128469_(ROOT_TAG);
	}

	/**
	 * Takes the sign of the horizontal cross product of line of sight and velocity: the side the
	 * target moves toward, or 0 when it moves almost straight along the line.
	 */
	private static float inferDodgeSide(Vec3 muzzle, Vec3 targetPoint, Vec3 targetVelocity) {
		Vec3 toTarget = targetPoint.m_82546_(muzzle);
		double cross = toTarget.f_82479_ * targetVelocity.f_82481_ - toTarget.f_82481_ * targetVelocity.f_82479_;
		if (Math.abs(cross) < 0.0001) {
			return 0.0F;
		}
		return Mth.m_14036_((float) Math.signum(cross), -1.0F, 1.0F);
	}

	// Smallest positive t with |relativePoint + targetVelocity * t| = bulletSpeed * t, clamped to MAX_INTERCEPT_TICKS.
	private static double solveInterceptTime(Vec3 muzzle, Vec3 targetPoint, Vec3 targetVelocity, float bulletSpeed) {
		Vec3 relativePoint = targetPoint.m_82546_(muzzle);
		double projectileSpeed = bulletSpeed;
		double a = targetVelocity.m_82556_() - projectileSpeed * projectileSpeed;
		double b = 2.0 * relativePoint.m_82526_(targetVelocity);
		double c = relativePoint.m_82556_();

		// When the target and bullet speeds match, the equation is linear and t = -c/b.
		if (Math.abs(a) < 1.0E-6) {
			if (Math.abs(b) < 1.0E-6) {
				return 0.0;
			}
			return Mth.m_14008_(-c / b, 0.0, MAX_INTERCEPT_TICKS);
		}

		double discriminant = b * b - 4.0 * a * c;
		// With no real root the bullet cannot catch the target, so the plain travel time to its
		// current position is used.
		if (discriminant < 0.0) {
			return Mth.m_14008_(relativePoint.m_82553_() / Math.max(0.001, projectileSpeed), 0.0, MAX_INTERCEPT_TICKS);
		}

		double sqrt = Math.sqrt(discriminant);
		double t1 = (-b - sqrt) / (2.0 * a);
		double t2 = (-b + sqrt) / (2.0 * a);
		double best = Double.POSITIVE_INFINITY;
		if (t1 > 0.0) {
			best = t1;
		}
		if (t2 > 0.0) {
			best = Math.min(best, t2);
		}
		// When neither root is positive, the same travel-time fallback applies.
		if (!Double.isFinite(best)) {
			best = relativePoint.m_82553_() / Math.max(0.001, projectileSpeed);
		}
		return Mth.m_14008_(best, 0.0, MAX_INTERCEPT_TICKS);
	}

	private static float saturate(float value) {
		return Mth.m_14036_(value, 0.0F, 1.0F);
	}

	/**
	 * Derives primary and return-trap parameters for autoFire. The trap is enabled only without
	 * full defense, with at least 6 lock ticks, confidence of at least 0.22, a dodge bias of at
	 * least 0.08 either way, and a distance of 96 or less.
	 */
	public static VolleyPlan planVolley(ItemStack powerCell, KorosenseiEntity target, Prediction prediction) {
		LearningProfile profile = getLearningProfile(powerCell);
		float confidence = prediction.confidence();
		float dodgeBias = prediction.dodgeBias();
		boolean returnTrapEnabled = !target.isFullDefenseActive()
			&& profile.lockTicks() >= 6
			&& confidence >= 0.22F
			&& Math.abs(dodgeBias) >= 0.08F
			&& prediction.distance() <= 96.0;

		float primarySpeedMultiplier = 1.02F
			+ confidence * 0.30F
			+ (prediction.distance() > 44.0 ? 0.05F : 0.0F);
		float primaryCurveStrength = dodgeBias * (0.016F + confidence * 0.045F);
		float primaryLift = (float) Mth.m_14008_(prediction.targetVelocity().f_82480_ * 0.07, -0.016, 0.020);

		// The trap curves against dodgeBias, opposite to the primary curve, and its lift opposes
		// the target's vertical velocity.
		float returnTrapCurveStrength = -dodgeBias * (0.048F + confidence * 0.082F);
		float returnTrapLift = (float) Mth.m_14008_(-prediction.targetVelocity().f_82480_ * 0.05, -0.018, 0.018);
		float returnTrapTrackingStrength = Mth.m_14036_(prediction.trackingStrength() * (1.55F + confidence * 0.85F), 0.06F, 0.42F);
		// Lower confidence delays the trap longer: 3 plus m_14143_ of 4 at confidence 0, or of 2
		// at 0.5.
		int returnTrapDelayTicks = 3 + Mth.m_14143_((1.0F - confidence) * 4.0F);
		float returnTrapSpeedMultiplier = 0.86F + confidence * 0.10F;

		// At confidence 0.5 the required alignment is 0.17 with a trap and 0.29 without one.
		float requiredAlignment = returnTrapEnabled
			? Mth.m_14036_(0.22F - confidence * 0.10F, 0.10F, 0.22F)
			: Mth.m_14036_(0.38F - confidence * 0.18F, 0.14F, 0.38F);
		// Allowances of 1.02 and 1.04 put the limit at 30.6 and 31.2 ticks, above the solver's
		// 30-tick clamp, so only 0.90 (27 ticks) can reject a shot on intercept time.
		double interceptAllowance = returnTrapEnabled ? 1.04 : (confidence > 0.78F ? 1.02 : 0.90);

		return new VolleyPlan(
			primarySpeedMultiplier,
			primaryCurveStrength,
			primaryLift,
			returnTrapEnabled,
			returnTrapSpeedMultiplier,
			returnTrapCurveStrength,
			returnTrapLift,
			returnTrapTrackingStrength,
			returnTrapDelayTicks,
			requiredAlignment,
			interceptAllowance);
	}

	/**
	 * Snapshot of the stored learning data plus the confidence derived from it, built anew on each
	 * getLearningProfile call.
	 */
	public record LearningProfile(
		int observations,
		int dodgeObservations,
		int shots,
		int hits,
		int lockTicks,
		float confidence,
		float averageDodgeSide,
		float averageDodgeSpeed,
		float averageSpeed,
		Vec3 averageAcceleration) {
	}

	public record Prediction(
		Vec3 shooterEye,
		Vec3 targetPoint,
		Vec3 predictedPoint,
		Vec3 targetVelocity,
		Vec3 aimDirection,
		float confidence,
		float dodgeBias,
		float trackingStrength,
		float inaccuracy,
		double interceptTime,
		float alignment,
		double distance) {
		/**
		 * The point tickServer passes to orientPlayer.
		 */
		public Vec3 aimPoint() {
			return this.predictedPoint;
		}
	}

	/**
	 * Consumed by the handgun's autoFire; the trap fields matter only when returnTrapEnabled is
	 * true.
	 */
	public record VolleyPlan(
		float primarySpeedMultiplier,
		float primaryCurve,
		float primaryLift,
		boolean returnTrapEnabled,
		float trapSpeedMultiplier,
		float trapCurve,
		float trapLift,
		float trapTrackingStrength,
		int trapDelayTicks,
		float requiredAlignment,
		double interceptAllowance) {
	}
}
