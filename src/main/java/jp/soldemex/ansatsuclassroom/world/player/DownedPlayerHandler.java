/*
 * Keeps an ID-carrying student player alive in a downed state instead of dying, as flags in the
 * player's persistent data that are mirrored to that player's client through DownedStatePacket.
 * tryEnterDowned returns true to cancel a death, but only while a living Korosensei exists. tick
 * then pins the player in place each server tick and drops nearby mob targets on them. After a
 * rescue call, tick counts the revive delay down from 200 to zero and then calls revive.
 * handleAction routes the client's CALL and GIVE_UP requests. Giving up sets a one-shot real-death
 * flag, which the next tryEnterDowned call removes and answers with false.
 */
package jp.soldemex.ansatsuclassroom.world.player;

import jp.soldemex.ansatsuclassroom.network.ModNetwork;
import jp.soldemex.ansatsuclassroom.network.packet.DownedActionPacket;
import jp.soldemex.ansatsuclassroom.network.packet.DownedStatePacket;
import jp.soldemex.ansatsuclassroom.world.entity.KorosenseiEntity;
import jp.soldemex.ansatsuclassroom.world.util.KorosenseiCombatRules;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * ダウン（行動不能）状態の管理ハンドラ。
 * - ダウン中の生徒は動けず、周囲のモブのターゲットから外される
 * - 殺せんせーに電話（救出要請）すると、200tick（10秒）後に復活する
 * - 諦めた場合は本当に死亡する
 *
 * プレイヤー側のデータは persistentData にタグを保存する。
 */
public final class DownedPlayerHandler {

    private static final String TAG_DOWNED = "AnsatsuDowned";
    private static final String TAG_RESCUE_CALLED = "AnsatsuRescueCalled";
    private static final String TAG_CULPRIT = "AnsatsuDownedCulprit";
    private static final String TAG_REVIVE_DELAY = "AnsatsuReviveDelay";
    /**
     * One-shot flag: giveUp sets it, and tryEnterDowned removes it and lets that single death go
     * through normally.
     */
    private static final String TAG_ALLOW_REAL_DEATH = "AnsatsuAllowRealDeath";

    private DownedPlayerHandler() {
    }

    public static boolean isDowned(Player player) {
        return player.getPersistentData().m_128471_(TAG_DOWNED);
    }

    /**
     * Removes every downed tag, including any pending real-death flag. For server players it also
     * releases the forced pose and pushes the now-cleared state to the client.
     */
    public static void forceReset(Player player) {
        player.getPersistentData().m_128473_(TAG_DOWNED);
        player.getPersistentData().m_128473_(TAG_RESCUE_CALLED);
        player.getPersistentData().m_128473_(TAG_REVIVE_DELAY);
        player.getPersistentData().m_128473_(TAG_CULPRIT);
        player.getPersistentData().m_128473_(TAG_ALLOW_REAL_DEATH);
        if (player instanceof ServerPlayer serverPlayer) {
            serverPlayer.setForcedPose(null);
            sync(serverPlayer);
        }
    }

    /**
     * ダウン状態へ移行を試みる。条件を満たせばtrue（死亡を無効化）。
     * 生徒であり、殺せんせーが生存している場合のみ有効。
     */
    public static boolean tryEnterDowned(ServerPlayer player, @Nullable LivingEntity culprit) {
        // Players without a student ID die normally and are never downed.
        if (!KorosenseiCombatRules.isAuthorizedStudent(player)) {
            return false;
        }
        // The flag is removed before returning, so only this one death skips the downed state and
        // later deaths are downed again.
        if (player.getPersistentData().m_128471_(TAG_ALLOW_REAL_DEATH)) {
            player.getPersistentData().m_128473_(TAG_ALLOW_REAL_DEATH);
            return false;
        }

        // With no living Korosensei nobody can answer a rescue call, so death proceeds.
        KorosenseiEntity korosensei = KorosenseiEntity.findUnique(player.m_9236_());
        if (korosensei == null || !korosensei.m_6084_()) {
            return false;
        }
        // Lethal damage to an already downed player is still cancelled, and the timer, rescue flag
        // and culprit stay as they are.
        if (isDowned(player)) {
            return true;
        }

        player.getPersistentData().m_128379_(TAG_DOWNED, true);
        player.getPersistentData().m_128379_(TAG_RESCUE_CALLED, false);
        player.getPersistentData().m_128405_(TAG_REVIVE_DELAY, 0);
        // The culprit is kept as a UUID so it can be looked up again in later ticks. With no
        // culprit the tag is removed, so no earlier value lingers.
        if (culprit != null) {
            player.getPersistentData().m_128362_(TAG_CULPRIT, culprit.m_20148_());
        } else {
            player.getPersistentData().m_128473_(TAG_CULPRIT);
        }

        // 死亡を無効化し、HPを保持（最低HP1）、地面に寝かせる
        player.m_21153_(Math.max(1.0F, player.m_21223_()));
        player.m_7311_(0);
        player.f_19789_ = 0.0F;
        player.m_20256_(Vec3.f_82478_);
        player.setForcedPose(Pose.SWIMMING); // 寝る（這う）姿勢を強制

        player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12324_,
                SoundSource.PLAYERS, 0.6F, 0.7F);
        // Called last so the client sees the final downed state with the rescue flag false.
        sync(player);
        return true;
    }

    /**
     * ダウン中の毎サーバーTickに呼ばれる。
     */
    public static void tick(ServerPlayer player) {
        // Not-downed players return at once, so this costs little when called for every player.
        if (!isDowned(player)) {
            return;
        }

        // ダウン中は動けない
        player.m_21153_(Math.max(1.0F, player.m_21223_()));
        player.m_20256_(Vec3.f_82478_);
        player.f_19789_ = 0.0F;
        player.f_19864_ = false;
        player.m_7311_(0);
        player.setForcedPose(Pose.SWIMMING); // 這う（ダウン）姿勢を維持
        
        // 周辺のモブのターゲットからこのプレイヤーを外す
        clearNearbyAggro(player);

        // 救出要請済みなら治療タイマー進行
        if (player.getPersistentData().m_128471_(TAG_RESCUE_CALLED)) {
            // Clamped at zero. After a call stores 200, the 200th tick reaches 0 and revives. If
            // Korosensei is missing the count still falls but revive waits, and it fires on the
            // first tick he is found again.
            int delay = Math.max(0, player.getPersistentData().m_128451_(TAG_REVIVE_DELAY) - 1);
            player.getPersistentData().m_128405_(TAG_REVIVE_DELAY, delay);

            KorosenseiEntity korosensei = KorosenseiEntity.findUnique(player.m_9236_());
            if (korosensei != null && korosensei.m_6084_()) {
                LivingEntity culprit = resolveCulprit(player);
                // Repeats the phone answer when the delay hits 180, 160 and so on down to 0, or on
                // every tick while the squared distance exceeds 14 squared (196).
                if (delay % 20 == 0 || korosensei.m_20280_(player) > 14.0 * 14.0) {
                    korosensei.answerPhoneCall(player);
                }
                // Protection and revival support are renewed every tick, even when the culprit
                // resolves to null.
                korosensei.requestProtection(player, culprit);
                korosensei.beginRevivalSupport(player, culprit);
                if (delay <= 0) {
                    revive(player, korosensei);
                }
            }
        }
    }

    /**
     * プレイヤーからのダウン操作（救出要請 / 諦める）を処理する。
     */
    public static void handleAction(ServerPlayer player, DownedActionPacket.Action action) {
        // Actions from a player who is no longer downed are ignored, so late packets do nothing.
        if (!isDowned(player)) {
            return;
        }
        switch (action) {
            case CALL -> callKorosensei(player);
            case GIVE_UP -> giveUp(player);
        }
    }

    private static void callKorosensei(ServerPlayer player) {
        // A second call is ignored, so it cannot restart the 200-tick timer.
        if (player.getPersistentData().m_128471_(TAG_RESCUE_CALLED)) {
            return;
        }
        KorosenseiEntity korosensei = KorosenseiEntity.findUnique(player.m_9236_());
        if (korosensei == null || !korosensei.m_6084_()) {
            return;
        }
        LivingEntity culprit = resolveCulprit(player);
        // If Korosensei does not answer, nothing is stored, so the player can call again.
        if (!korosensei.answerPhoneCall(player)) {
            return;
        }

        player.getPersistentData().m_128379_(TAG_RESCUE_CALLED, true);
        // 200tick（10秒）後に復活する
        player.getPersistentData().m_128405_(TAG_REVIVE_DELAY, 200);
        korosensei.beginRevivalSupport(player, culprit);
        if (culprit != null) {
            korosensei.requestProtection(player, culprit);
        }

        player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12211_.m_203334_(),
                SoundSource.PLAYERS, 0.7F, 1.5F);
        sync(player);
    }

    private static void giveUp(ServerPlayer player) {
        // clear removes the real-death flag too, so the flag must be set after it. In the reverse
        // order the flag would be lost and the fatal hit below would be cancelled again.
        clear(player);
        player.getPersistentData().m_128379_(TAG_ALLOW_REAL_DEATH, true);
        // 諦めた場合、本当に死亡させる
        player.m_6469_(player.m_269291_().m_287172_(), Float.MAX_VALUE);
    }

    private static void revive(ServerPlayer player, KorosenseiEntity korosensei) {
        // The culprit is resolved before clear, because clear removes the culprit tag.
        LivingEntity culprit = resolveCulprit(player);
        clear(player);
        // Revived at 10 health, or at the maximum if that is lower.
        player.m_21153_(Math.min(player.m_21233_(), 10.0F));
        player.m_20334_(0, 0.14, 0); // 起き上がりのわずかな跳び上がり
        player.f_19802_ = 20;
        player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12513_,
                SoundSource.PLAYERS, 0.85F, 1.2F);
        sync(player);

        // Runs after the tags are cleared, so isDowned is already false here.
        korosensei.onStudentRevived(player, culprit);
    }

    private static void clear(ServerPlayer player) {
        forceReset(player);
    }

    @Nullable
    private static LivingEntity resolveCulprit(ServerPlayer player) {
        // Returns null when no culprit was stored, when the UUID no longer matches an entity in
        // the player's server level, or when that entity is not living.
        if (!player.getPersistentData().m_128403_(TAG_CULPRIT)) {
            return null;
        }
        Entity entity = player.m_284548_().m_8791_(player.getPersistentData().m_128342_(TAG_CULPRIT));
        return entity instanceof LivingEntity living ? living : null;
    }
    
    /**
     * The search box is the player's box grown by 40 blocks on each side. Only mobs passing the
     * same check Korosensei must pass elsewhere are kept.
     */
    private static void clearNearbyAggro(ServerPlayer player) {
        // プレイヤーの周囲40ブロック以内にいる生存中のMobを取得
        java.util.List<Mob> nearbyMobs = player.m_9236_().m_6443_(
                Mob.class, 
                player.m_20191_().m_82400_(40.0D),
                mob -> mob.m_6084_()
        );
        
        // そのモブのターゲットが、今ダウンしているプレイヤーの場合のみリセット
        for (Mob mob : nearbyMobs) {
            // Mobs aiming at anyone else keep their target.
            if (mob.m_5448_() == player) {
                mob.m_6710_(null);
            }
        }
    }

    /**
     * Sent only to this player, and it carries both the downed and rescue-called flags.
     */
    private static void sync(ServerPlayer player) {
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new DownedStatePacket(isDowned(player), player.getPersistentData().m_128471_(TAG_RESCUE_CALLED)));
    }
}
