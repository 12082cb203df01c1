package net.galdelix.util;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_124;
import net.minecraft.class_1657;
import net.minecraft.class_2558;
import net.minecraft.class_2561;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Decides who may use supporter-only titans and builds the chat messages shown to those who can't.
 * Supporter UUIDs come from a plain-text list fetched asynchronously, at most once per five-minute
 * window. Readers see the last good set through an AtomicReference, which is empty until the first
 * fetch lands. Built-in names pass too, and so do "Dev" or "Player" followed by digits in a
 * development environment. canUseSupporterTitan starts refreshes itself, so initialize only starts
 * the first fetch early.
 */
public final class SupporterUtil
{
	private static final Logger LOGGER = LoggerFactory.getLogger("galdelix-supporters");
	private static final URI SUPPORTER_UUID_LIST_URI = URI.create(
		"https://supporters.example/raw/gistfile1.txt"
	);
	private static final long REFRESH_INTERVAL_MILLIS = Duration.ofMinutes(5).toMillis();
	private static final HttpClient HTTP_CLIENT = HttpClient.newBuilder()
		.connectTimeout(Duration.ofSeconds(10))
		.build();
	/**
	 * Replaced whole by an immutable set, so concurrent readers never see a half-filled list.
	 */
	private static final AtomicReference<Set<UUID>> SUPPORTER_UUIDS = new AtomicReference<>(Set.of());
	/**
	 * Prevents overlapping fetches; whenComplete resets it after both success and failure.
	 */
	private static final AtomicBoolean REFRESH_IN_PROGRESS = new AtomicBoolean();
	private static final Set<String> BUILT_IN_SUPPORTER_NAMES = Set.of("supporter_one", "supporter_two");
	/**
	 * Starts at zero, so the first refreshIfDue call always fetches.
	 */
	private static volatile long nextRefreshAtMillis;
	private static final String DEVELOPMENT_PLAYER_NAME = "Dev";
	private static final String DEVELOPMENT_PLAYER_PREFIX = "Player";
	private static final String SUPPORT_PATREON_URL = "https://shop.example/supporter";

	private SupporterUtil() {}

	public static void initialize()
	{
		refreshIfDue();
	}

	public static boolean canUseSupporterTitan(class_1657 player)
	{
		if (player == null) return false;

		refreshIfDue();
		// The check uses the current set and doesn't wait for a fetch just started, so a newly
		// listed player passes only after that fetch completes.
		return SUPPORTER_UUIDS.get().contains(player.method_5667()) || isBuiltInSupporter(player) || isDevelopmentPlayer(player);
	}

	public static class_2561 supporterOnlyMessage()
	{
		// Builds styled lead text, then a second styled segment, then a link segment whose
		// class_2558 click event carries SUPPORT_PATREON_URL.
		return class_2561.method_43470("You do not have permission to transform into this Titan. ")
			.method_27692(class_124.field_1061)
			.method_10852(class_2561.method_43470("Get supporter access on my ")
				.method_27692(class_124.field_1065))
			.method_10852(class_2561.method_43470("PATREON")
				.method_27694(style -> style
					.method_10977(class_124.field_1065)
					.method_30938(true)
					.method_10958(new class_2558(
						class_2558.class_2559.field_11749,
						SUPPORT_PATREON_URL))));
	}

	public static class_2561 nonShifterEarlyAccessMessage()
	{
		return class_2561.method_43470("Being tested. If you want early access, go to ")
			.method_27692(class_124.field_1061)
			.method_10852(class_2561.method_43470("PATREON")
				.method_27694(style -> style
					.method_10977(class_124.field_1065)
					.method_30938(true)
					.method_10958(new class_2558(
						class_2558.class_2559.field_11749,
						SUPPORT_PATREON_URL))));
	}

	private static void refreshIfDue()
	{
		long now = System.currentTimeMillis();
		// Returns when the window hasn't passed or another thread won compareAndSet. The deadline
		// moves before the request is sent, so a failed fetch is retried only after another five
		// minutes.
		if (now < nextRefreshAtMillis || !REFRESH_IN_PROGRESS.compareAndSet(false, true)) return;
		nextRefreshAtMillis = now + REFRESH_INTERVAL_MILLIS;

		HttpRequest request = HttpRequest.newBuilder(SUPPORTER_UUID_LIST_URI)
			.timeout(Duration.ofSeconds(10))
			.header("User-Agent", "GaldeLix")
			.GET()
			.build();

		HTTP_CLIENT.sendAsync(request, HttpResponse.BodyHandlers.ofString())
			.thenApply(SupporterUtil::parseSupporterUuids)
			.thenAccept(uuids -> {
				SUPPORTER_UUIDS.set(uuids);
				LOGGER.info("Loaded {} supporter UUIDs from GitHub Gist.", uuids.size());
			})
			.exceptionally(error -> {
				LOGGER.warn("Could not refresh supporter UUIDs from GitHub Gist.", error);
				return null;
			})
			.whenComplete((ignored, error) -> REFRESH_IN_PROGRESS.set(false));
	}

	private static Set<UUID> parseSupporterUuids(HttpResponse<String> response)
	{
		if (response.statusCode() != 200)
		{
			throw new IllegalStateException("GitHub Gist returned HTTP " + response.statusCode());
		}

		Set<UUID> uuids = new HashSet<>();
		// Each line is trimmed and blank lines are dropped. Lines that aren't UUIDs are logged and
		// skipped, so one bad line doesn't discard the rest.
		response.body().lines()
			.map(String::trim)
			.filter(line -> !line.isEmpty())
			.forEach(line -> {
				try
				{
					uuids.add(UUID.fromString(line));
				}
				catch (IllegalArgumentException ignored)
				{
					LOGGER.warn("Ignoring invalid UUID in supporter GitHub Gist: {}", line);
				}
			});
		return Set.copyOf(uuids);
	}

	private static boolean isDevelopmentPlayer(class_1657 player)
	{
		if (!FabricLoader.getInstance().isDevelopmentEnvironment()) return false;

		String playerName = player.method_7334().getName();
		return DEVELOPMENT_PLAYER_NAME.equals(playerName) || isGeneratedDevelopmentName(playerName);
	}

	private static boolean isBuiltInSupporter(class_1657 player)
	{
		String playerName = player.method_7334().getName();
		// Names match after trimming and lower-casing, so " Supporter_One " passes.
		return playerName != null && BUILT_IN_SUPPORTER_NAMES.contains(playerName.trim().toLowerCase(Locale.ROOT));
	}

	private static boolean isGeneratedDevelopmentName(String playerName)
	{
		// Case-sensitive and needs at least one digit: "Player12" passes, but "Player" and
		// "Player1a" don't. Character.isDigit also accepts non-ASCII digits.
		if (playerName == null || !playerName.startsWith(DEVELOPMENT_PLAYER_PREFIX)) return false;

		int prefixLength = DEVELOPMENT_PLAYER_PREFIX.length();
		if (playerName.length() == prefixLength) return false;

		for (int index = prefixLength; index < playerName.length(); index++)
		{
			if (!Character.isDigit(playerName.charAt(index))) return false;
		}
		return true;
	}
}
