/*
 * Gives certain players personal cloak skins. Each Skin constant ties one owner UUID to a command
 * literal and to hood-up and hood-down asset names. registerCommands attaches one literal per skin
 * under the first "skin" node that has an "apply" child. The apply method stores the constant's
 * name() on the held CloakItem under DannysAot.CLOAK_SKIN. forWearer later turns that stored name
 * back into a Skin, but only for its owner, so a cloak passed to someone else yields null.
 */
package net.galdelix.util;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.tree.CommandNode;

import daot.CloakItem;
import daot.DannysAot;

import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

public final class CustomCloakSkins
{
	private CustomCloakSkins() {}

	public enum Skin
	{
		SPRING("spring", "5bc99a82-55ac-4a3e-ba85-d84b7fcba404", "spring_cloak_hood", "spring_cloak_hood_down"),
		DARKGUARD2("darkguard2", "757e1d20-f918-4756-ba47-d0280c161784", "hood_darkguard2", "hood_down_darkguard2");

		private final String commandName;
		private final UUID owner;
		private final String hoodUpAsset;
		private final String hoodDownAsset;

		Skin(String commandName, String owner, String hoodUpAsset, String hoodDownAsset)
		{
			this.commandName = commandName;
			// UUID.fromString throws IllegalArgumentException on a malformed string, which would
			// stop the whole enum from loading.
			this.owner = UUID.fromString(owner);
			this.hoodUpAsset = hoodUpAsset;
			this.hoodDownAsset = hoodDownAsset;
		}

		public boolean isOwner(UUID uuid)
		{
			return owner.equals(uuid);
		}

		public String assetName(boolean hoodUp)
		{
			return hoodUp ? hoodUpAsset : hoodDownAsset;
		}
	}

	/**
	 * True when the UUID owns at least one skin; a null argument matches nothing because equals is
	 * called on the stored UUID.
	 */
	public static boolean isOwner(UUID uuid)
	{
		for (Skin skin : Skin.values()) if (skin.isOwner(uuid)) return true;
		return false;
	}

	/**
	 * skinTag is compared with the constant name, such as "SPRING", not with the lower-case
	 * command name, because that is what apply writes. An unknown tag or a non-owner gives null.
	 */
	public static Skin forWearer(String skinTag, UUID uuid)
	{
		for (Skin skin : Skin.values())
		{
			if (skin.name().equals(skinTag) && skin.isOwner(uuid)) return skin;
		}
		return null;
	}

	public static void registerCommands(CommandDispatcher<class_2168> dispatcher)
	{
		// Reuses an apply node if one is already in the tree. Otherwise it registers daot skin
		// apply and searches again, so the skin literals attach to the node that is now in the
		// tree.
		CommandNode<class_2168> apply = findSkinApply(dispatcher.getRoot());
		if (apply == null)
		{
			dispatcher.register(class_2170.method_9247("daot")
				.then(class_2170.method_9247("skin").then(class_2170.method_9247("apply"))));
			apply = findSkinApply(dispatcher.getRoot());
		}
		for (Skin skin : Skin.values())
		{
			apply.addChild(class_2170.method_9247(skin.commandName)
				.requires(source ->
				{
					class_1297 entity = source.method_9228();
					return entity instanceof class_3222 player && skin.isOwner(player.method_5667());
				})
				.executes(context -> apply(context, skin))
				.build());
		}
	}

	/**
	 * Depth-first search from node that returns the apply child of the first node named "skin"
	 * that has one, or null. For example, the tree daot > skin > apply returns that apply node.
	 */
	private static <S> CommandNode<S> findSkinApply(CommandNode<S> node)
	{
		if ("skin".equals(node.getName()) && node.getChild("apply") != null)
		{
			return node.getChild("apply");
		}
		for (CommandNode<S> child : node.getChildren())
		{
			CommandNode<S> found = findSkinApply(child);
			if (found != null) return found;
		}
		return null;
	}

	private static int apply(CommandContext<class_2168> context, Skin skin)
	{
		// Returns 0 with an error message when the source entity isn't a class_3222 or isn't this
		// skin's owner.
		if (!(context.getSource().method_9228() instanceof class_3222 player)
			|| !skin.isOwner(player.method_5667()))
		{
			context.getSource().method_9213(class_2561.method_43470("This cloak skin belongs to another player."));
			return 0;
		}
		var held = player.method_6047();
		if (!(held.method_7909() instanceof CloakItem))
		{
			context.getSource().method_9213(class_2561.method_43470("Hold a cloak in your main hand to apply this skin."));
			return 0;
		}
		// Writes the enum name, e.g. "SPRING", which is the value forWearer compares against.
		held.method_57379(DannysAot.CLOAK_SKIN, skin.name());
		context.getSource().method_9226(() -> class_2561.method_43470("Applied " + skin.commandName + " skin to " + held.method_7964().getString() + "."), false);
		// 1 tells Brigadier the command succeeded; each refusal above returns 0.
		return 1;
	}
}
