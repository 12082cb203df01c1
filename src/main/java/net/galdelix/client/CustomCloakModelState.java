/*
 * Declares the hook that lets a model be handed a custom cloak skin.
 */
package net.galdelix.client;

import net.galdelix.util.CustomCloakSkins;

public interface CustomCloakModelState {
    void galdelix$setCustomCloakSkin(CustomCloakSkins.Skin skin);
}
