/*
 * Checks KorosenseiCombatRules directly against a shared host that is cleared before each test.
 * The first test builds damage sources and checks what resolve reports for four cases: a
 * projectile, a bare hand, a held anti-sensei knife, and a source with no attacker. The second
 * test covers who counts as an authorised student, who wears a Student ID, and the student aid
 * switch kept in the player's persistent data.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jp.soldemex.ansatsuclassroom.registry.ModItems;
import jp.soldemex.ansatsuclassroom.world.entity.projectile.AntiSenseiBulletEntity;
import jp.soldemex.ansatsuclassroom.world.util.KorosenseiCombatRules;
import jp.soldemex.ansatsuclassroom.world.util.KorosenseiCombatRules.ResolvedAttack;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class KorosenseiCombatRulesTest {
    /**
     * One host for the class. clear() before each test removes other entities and empties the
     * inventory, so summoned students and a given Student ID do not carry into the next test.
     */
    private static final ExampleHost HOST = new ExampleHost().start();

    @BeforeEach
    void clear() {
        HostTestSupport.clear(HOST);
    }

    @Test
    void resolveReadsTheProjectileThenTheHeldWeaponElseIsNoAntiSenseiAttack() {
        // A projectile source: resolve takes the factors set on the bullet (0.42 and 0.1) and the
        // bullet's position (3, 2, 4) as the impact point, and reports the player who fired as
        // attacker.
        AntiSenseiBulletEntity bullet = new AntiSenseiBulletEntity(HOST.level, HOST.player);
        bullet.m_6034_(3, 2, 4);
        bullet.setKorosenseiDamageFactor(0.42F);
        bullet.setNormalMobDamage(0.1F);
        ResolvedAttack shot = KorosenseiCombatRules.resolve(HOST.level.m_269111_().m_269390_(bullet, HOST.player));
        assertTrue(shot.antiSensei());
        assertEquals(0.42F, shot.korosenseiDamageFactor());
        assertEquals(0.1F, shot.normalMobDamage());
        assertSame(HOST.player, shot.attacker());
        assertEquals(new Vec3(3, 2, 4), shot.impactPosition());

        // With an empty hand, the result is not anti-sensei and its factor is 0, yet the player is
        // still reported as attacker.
        ResolvedAttack bare = KorosenseiCombatRules.resolve(HOST.level.m_269111_().m_269333_(HOST.player));
        assertFalse(bare.antiSensei());
        assertEquals(0.0F, bare.korosenseiDamageFactor());
        assertSame(HOST.player, bare.attacker());

        // Holding the knife turns the same kind of source into an anti-sensei attack with factor
        // 0.3. The impact point is the attacker's position raised by 0.75 of its m_20206_.
        HostTestSupport.hold(HOST, "anti_sensei_knife", 1);
        ResolvedAttack stab = KorosenseiCombatRules.resolve(HOST.level.m_269111_().m_269333_(HOST.player));
        assertTrue(stab.antiSensei());
        assertEquals(0.3F, stab.korosenseiDamageFactor());
        assertEquals(HOST.player.m_20182_().m_82520_(0, HOST.player.m_20206_() * 0.75, 0), stab.impactPosition());

        // A source from m_269325_ has no attacker, and resolve reports null for it instead of
        // throwing.
        assertNull(KorosenseiCombatRules.resolve(HOST.level.m_269111_().m_269325_()).attacker());
    }

    @Test
    void studentsAreClassEOrCarryTheStudentIdAndAidCanBeSwitchedOff() {
        // The cleared player has no Student ID. Only giving one, without equipping it, is then
        // enough for both isAuthorizedStudent and shouldHoldBackFor.
        assertFalse(KorosenseiCombatRules.isAuthorizedStudent(HOST.player));
        assertFalse(KorosenseiCombatRules.wearsStudentId(HOST.player));
        HOST.run("give student_id");
        assertTrue(KorosenseiCombatRules.isAuthorizedStudent(HOST.player) && KorosenseiCombatRules.shouldHoldBackFor(HOST.player));

        // A summoned class_e_student counts both as authorised and as wearing the ID without being
        // given one. The assassin counts as authorised but wears no ID until a Student ID is put
        // in its CHEST slot.
        Entity student = HOST.level.m_6815_(HostTestSupport.summon(HOST, "class_e_student", 5, 1, 5));
        LivingEntity assassin = (LivingEntity) HOST.level.m_6815_(HostTestSupport.summon(HOST, "assassin_beginner", -5, 1, 5));
        assertTrue(KorosenseiCombatRules.isAuthorizedStudent(student) && KorosenseiCombatRules.wearsStudentId(student));
        assertTrue(KorosenseiCombatRules.isAuthorizedStudent(assassin));
        assertFalse(KorosenseiCombatRules.wearsStudentId(assassin));
        assassin.m_8061_(EquipmentSlot.CHEST, new ItemStack(ModItems.STUDENT_ID.get()));
        assertTrue(KorosenseiCombatRules.wearsStudentId(assassin));

        // Aid starts enabled. Switching it off stores true under AnsatsuStudentAidDisabled,
        // switching it on again restores it, and a null entity always reads as disabled.
        assertTrue(KorosenseiCombatRules.isStudentAidEnabled(HOST.player));
        KorosenseiCombatRules.setStudentAidEnabled(HOST.player, false);
        assertFalse(KorosenseiCombatRules.isStudentAidEnabled(HOST.player));
        assertTrue(HOST.player.getPersistentData().m_128471_("AnsatsuStudentAidDisabled"));
        KorosenseiCombatRules.setStudentAidEnabled(HOST.player, true);
        assertTrue(KorosenseiCombatRules.isStudentAidEnabled(HOST.player));
        assertFalse(KorosenseiCombatRules.isStudentAidEnabled(null));
    }
}
