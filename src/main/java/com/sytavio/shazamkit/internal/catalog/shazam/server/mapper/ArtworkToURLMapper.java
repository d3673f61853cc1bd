/*
 * Builds a concrete image URL from an Artwork whose URL is a template with {w}, {h} and {f}
 * placeholders. The height is capped at 800 and the width is shrunk by the same factor, so the
 * aspect ratio is kept, and {f} always becomes jpg. Artwork with a blank or null URL, or with a
 * placeholder whose dimension is missing, maps to null instead of failing. A URL string that
 * java.net.URL rejects is rethrown unchecked through sneakyThrow.
 */
package com.sytavio.shazamkit.internal.catalog.shazam.server.mapper;

import kotlin.jvm.functions.Function1;

import kotlin.text.StringsKt;

import com.sytavio.shazamkit.internal.catalog.shazam.server.model.Artwork;

import java.net.URL;

public final class ArtworkToURLMapper implements Function1 {
    private static final String FORMAT = "jpg";
    private static final String FORMAT_TOKEN = "{f}";
    private static final String HEIGHT_TOKEN = "{h}";
    /**
     * Largest height requested; taller artwork is scaled down to this.
     */
    private static final int MAX_HEIGHT = 800;
    private static final String WIDTH_TOKEN = "{w}";
    public static final ArtworkToURLMapper INSTANCE = new ArtworkToURLMapper();

    private ArtworkToURLMapper() {}

    /**
     * True when the URL is null or blank, or when it contains {w} with no width or {h} with no
     * height. Catching these cases here is what keeps replaceTokenIfPresent from throwing for them
     * later.
     */
    private boolean isInvalidArtwork(Artwork artwork) {
        String url = artwork.getUrl();
        if (StringsKt.isBlank(url == null ? "" : url)) {
            return true;
        }
        if (artwork.getUrl() == null) {
            throw new IllegalArgumentException("Required value was null.");
        }
        return StringsKt.contains(artwork.getUrl(), WIDTH_TOKEN, false) && artwork.getWidth() == null
                || StringsKt.contains(artwork.getUrl(), HEIGHT_TOKEN, false) && artwork.getHeight() == null;
    }

    /**
     * Returns the text unchanged when the token is absent, so a missing dimension is fine if its
     * placeholder is not used. If the token is present with a null replacement, it throws
     * IllegalArgumentException.
     */
    private String replaceTokenIfPresent(String text, String token, Integer replacement) {
        if (StringsKt.contains(text, token, false)) {
            if (replacement == null) {
                String message = "String contained " + token + " but no replacement was passed";
                throw new IllegalArgumentException(message.toString());
            }
            return StringsKt.replace(text, token, String.valueOf(replacement.intValue()), false);
        }
        return text;
    }

    @Override
    public Object invoke(Object o) {
        return invoke((Artwork) o);
    }

    /**
     * Returns null for artwork rejected by isInvalidArtwork; otherwise substitutes width, then
     * height, then format into the template.
     */
    public URL invoke(Artwork artwork) {
        try {
            if (isInvalidArtwork(artwork)) {
                return null;
            }
            if (artwork.getUrl() == null) {
                throw new IllegalArgumentException("Required value was null.");
            }
            Integer height = artwork.getHeight();
            Integer maxHeight;
            if (height != null) {
                int heightValue = height;
                maxHeight = heightValue > MAX_HEIGHT ? MAX_HEIGHT : heightValue;
            } else {
                maxHeight = null;
            }
            // Width is scaled by the same factor the height was capped with.
            Integer originalHeight = artwork.getHeight();
            float scale;
            if (originalHeight != null) {
                int heightValue = originalHeight.intValue();
                // Example: height 1600 gives 800/1600 = 0.5, while height 400 or less gives a
                // factor of 1.0.
                scale = (float) (heightValue <= MAX_HEIGHT ? heightValue : MAX_HEIGHT) / heightValue;
            } else {
                scale = 1.0F;
            }
            Integer width = artwork.getWidth();
            // The cast truncates, so width 1200 at scale 0.5 gives 600, and width 333 at scale 0.5
            // gives 166.
            Integer maxWidth = width != null ? Integer.valueOf((int) (width.intValue() * scale)) : null;
            String url = StringsKt.replace(replaceTokenIfPresent(replaceTokenIfPresent(artwork.getUrl(), WIDTH_TOKEN, maxWidth),
                    HEIGHT_TOKEN, maxHeight), FORMAT_TOKEN, FORMAT, false);
            return new URL(url);
        } catch (Throwable thrown) {
            // Rethrows any failure, such as MalformedURLException from new URL, without wrapping
            // it or declaring it.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
