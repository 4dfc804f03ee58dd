/*
 * Shared ammo, firing and wear routines for the anti-sensei guns. Guns call ensureAmmo, then
 * consumeAmmo, rewardAttemptAndAlert, a spawnBullet overload and damageWeapon. findAmmo prefers
 * real ammo stacks over the creative infinite magazine, so real rounds are spent whenever they
 * exist. The f_35937_ flag lets consumeAmmo and damageWeapon skip spending, but ensureAmmo never
 * reads it, so a matching stack or the magazine must still be present.
 */
package jp.soldemex.ansatsuclassroom.world.item;

import jp.soldemex.ansatsuclassroom.registry.ModItems;
import jp.soldemex.ansatsuclassroom.world.entity.projectile.AntiSenseiBulletEntity;
import jp.soldemex.ansatsuclassroom.world.progression.AssassinationProgression;
import jp.soldemex.ansatsuclassroom.world.util.KorosenseiCombatRules;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class AntiSenseiWeaponHelper {

    private AntiSenseiWeaponHelper() {
    }

    /**
     * Searches f_35974_, then f_35976_, and returns the matching list element itself, so
     * consumeAmmo can shrink it; the magazine is checked only after both searches, and
     * ItemStack.f_41583_ comes back otherwise.
     */
    public static ItemStack findAmmo(Player player, Item ammoItem) {
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (stack.m_150930_(ammoItem)) {
                return stack;
            }
        }
        for (ItemStack stack : player.m_150109_().f_35976_) {
            if (stack.m_150930_(ammoItem)) {
                return stack;
            }
        }
        ItemStack magazine = findCreativeInfiniteMagazine(player);
        if (!magazine.m_41619_()) {
            return magazine;
        }
        return ItemStack.f_41583_;
    }

    public static ItemStack findCreativeInfiniteMagazine(Player player) {
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (stack.m_150930_(ModItems.CREATIVE_INFINITE_MAGAZINE.get())) {
                return stack;
            }
        }
        for (ItemStack stack : player.m_150109_().f_35976_) {
            if (stack.m_150930_(ModItems.CREATIVE_INFINITE_MAGAZINE.get())) {
                return stack;
            }
        }
        return ItemStack.f_41583_;
    }

    public static boolean ensureAmmo(Level level, Player player, Item ammoItem) {
        if (!findAmmo(player, ammoItem).m_41619_()) {
            return true;
        }
        // The no-ammo message is sent only when f_46443_ is false; false is returned either way.
        if (!level.f_46443_) {
            player.m_5661_(Component.m_237115_("message.ansatsu_classroom.no_ammo"), true);
        }
        return false;
    }

    public static void rewardAttemptAndAlert(Level level, Player player) {
        // The alert uses the player's position, while the sight check starts at that position
        // raised by m_20192_ and looks along m_20154_.
        KorosenseiCombatRules.alertUnauthorizedAttack(level, player, player.m_20182_());
        AssassinationProgression.rewardAttemptIfKorosenseiInSight(
                level,
                player,
                player.m_20182_().m_82520_(0.0, player.m_20192_(), 0.0),
                player.m_20154_()
        );
    }

    public static AntiSenseiBulletEntity spawnBullet(
            Level level,
            Player player,
            Item ammoItem,
            float korosenseiDamage,
            float normalMobDamage,
            float xRotOffset,
            float yRotOffset,
            float speed,
            float inaccuracy
    ) {
        AntiSenseiBulletEntity bullet = new AntiSenseiBulletEntity(level, player);
        bullet.m_6034_(player.m_20185_(), player.m_20188_() - 0.1D, player.m_20189_());
        // The bullet carries a new one-item stack of the ammo type, not the inventory stack that
        // consumeAmmo shrinks.
        bullet.m_37446_(new ItemStack(ammoItem));
        bullet.setKorosenseiDamageFactor(korosenseiDamage);
        bullet.setNormalMobDamage(normalMobDamage);
        // The offsets are added to angles read from the player, so only the shotgun's nonzero
        // offsets fan bullets apart.
        bullet.m_37251_(player, player.m_146909_() + xRotOffset, player.m_146908_() + yRotOffset, 0.0F, speed, inaccuracy);
        level.m_7967_(bullet);
        return bullet;
    }

    public static AntiSenseiBulletEntity spawnBullet(
            Level level,
            Player player,
            Item ammoItem,
            float korosenseiDamage,
            float normalMobDamage,
            Vec3 origin,
            Vec3 direction,
            float speed,
            float inaccuracy
    ) {
        AntiSenseiBulletEntity bullet = new AntiSenseiBulletEntity(level, player);
        bullet.m_6034_(origin.f_82479_, origin.f_82480_ - 0.1D, origin.f_82481_);
        bullet.m_37446_(new ItemStack(ammoItem));
        bullet.setKorosenseiDamageFactor(korosenseiDamage);
        bullet.setNormalMobDamage(normalMobDamage);
        bullet.m_6686_(direction.f_82479_, direction.f_82480_, direction.f_82481_, speed, inaccuracy);
        // Face the bullet along the direction vector (radians to degrees)
        bullet.m_146922_((float) (Math.atan2(direction.f_82479_, direction.f_82481_) * 57.29577951308232D));
        // The horizontal length is floored at 0.0001 so the second atan2 argument stays positive;
        // direction (1, 0, 0) gives 90 and 0, and (0, -1, 0) gives about -90.
        bullet.m_146926_((float) (Math.atan2(direction.f_82480_, Math.max(0.0001D, Math.sqrt(direction.f_82479_ * direction.f_82479_ + direction.f_82481_ * direction.f_82481_))) * 57.29577951308232D));
        level.m_7967_(bullet);
        return bullet;
    }

    public static boolean consumeAmmo(Player player, Item ammoItem, int amount) {
        // When f_35937_ is set, nothing is searched or removed.
        if (player.m_150110_().f_35937_) {
            return true;
        }

        ItemStack ammoStack = findAmmo(player, ammoItem);
        // findAmmo returns the magazine only when no real ammo exists, and the magazine is never
        // shrunk.
        if (!ammoStack.m_41619_() && ammoStack.m_150930_(ModItems.CREATIVE_INFINITE_MAGAZINE.get())) {
            return true;
        }
        // Only the one stack found is counted: with amount 2 and a first stack of 1, this returns
        // false even if later stacks hold more.
        if (!ammoStack.m_41619_() && ammoStack.m_41613_() >= amount) {
            ammoStack.m_41774_(amount);
            return true;
        }
        return false;
    }

    public static void damageWeapon(Player player, InteractionHand hand, ItemStack stack, int durabilityDamage) {
        if (!player.m_150110_().f_35937_ && durabilityDamage > 0) {
            // If the stack breaks, the callback calls m_21190_ with the hand the weapon was used
            // from.
            stack.m_41622_(durabilityDamage, player, broken -> broken.m_21190_(hand));
        }
    }
}
