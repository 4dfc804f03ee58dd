/*
 * Declares two float getters, korosenseiDamageFactor and normalMobDamage, with no default bodies.
 */
package jp.soldemex.ansatsuclassroom.world.item;

public interface KorosenseiEffectiveAttack {
    float korosenseiDamageFactor();

    float normalMobDamage();
}
