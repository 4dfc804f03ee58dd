// Stand-in for Minecraft's KeyMapping: a named key binding that counts the presses fed to it until they are consumed.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

public class KeyMapping {
    private final String name;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
    }

    public String m_90860_() {
        return this.name;
    }

    public void press() {
        this.clickCount++;
    }

    public boolean m_90859_() {
        if (this.clickCount == 0) {
            return false;
        }
        this.clickCount--;
        return true;
    }
}
