/*
 * Wraps a media3 Player so the current item and its metadata come from MediaResolver when it has a
 * replacement, while all other items pass through unchanged. It always reports the next and
 * previous commands and sends all four skip calls to MediaResolver.skip, so skipping does not rely
 * on the wrapped player's playlist. Listeners are registered with the wrapped player and also kept
 * in a copy-on-write list.
 */
package app.core;

import androidx.media3.common.ForwardingPlayer;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.Player;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ResolvingPlayer extends ForwardingPlayer {
    public final CopyOnWriteArrayList listeners;
    public final PlaybackManager resolver;

    public ResolvingPlayer(Player player, PlaybackManager mediaResolver) {
        super(player);
        this.listeners = new CopyOnWriteArrayList();
        this.resolver = mediaResolver;
    }

    @Override
    public final void addListener(Player.Listener listener) {
        super.addListener(withCommands(listener));
        this.listeners.add(listener);
    }

    /**
     * The wrapped player's events reach the listener with this player's commands, so controllers
     * (the session's notification among them) keep the skips that getAvailableCommands adds.
     */
    private Player.Listener withCommands(Player.Listener listener) {
        return (Player.Listener) Proxy.newProxyInstance(Player.Listener.class.getClassLoader(), new Class<?>[] {Player.Listener.class}, new CommandsHandler(listener));
    }

    private final class CommandsHandler implements InvocationHandler {
        private final Player.Listener listener;

        CommandsHandler(Player.Listener listener) {
            this.listener = listener;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
            switch (method.getName()) {
                case "equals":
                    return args[0] != null && Proxy.isProxyClass(args[0].getClass()) && Proxy.getInvocationHandler(args[0]) instanceof CommandsHandler
                            && listener.equals(((CommandsHandler) Proxy.getInvocationHandler(args[0])).listener);
                case "hashCode":
                    return listener.hashCode();
                case "onAvailableCommandsChanged":
                    listener.onAvailableCommandsChanged(getAvailableCommands());
                    return null;
                default:
                    return method.invoke(listener, args);
            }
        }
    }

    @Override
    public final Player.Commands getAvailableCommands() {
        // Commands 6 to 9 are media3's seek-to-previous-item, seek-to-previous, seek-to-next-item
        // and seek-to-next. This set matches isCommandAvailable, so both methods report the same
        // commands.
        return super.getAvailableCommands().buildUpon().add(9).add(7).add(8).add(6).build();
    }

    @Override
    public final MediaItem getCurrentMediaItem() {
        MediaItem currentItem = super.getCurrentMediaItem();
        if (currentItem == null) {
            return null;
        }
        // A null from the resolver means there is no replacement, so the wrapped item is returned.
        MediaItem resolvedItem = this.resolver.findCurrentItem(currentItem);
        return resolvedItem != null ? resolvedItem : currentItem;
    }

    @Override
    public final MediaItem getMediaItemAt(int index) {
        MediaItem item = super.getMediaItemAt(index);
        if (item == null) {
            return null;
        }
        // Only the current index is resolved, matching getCurrentMediaItem; other positions return
        // their stored item.
        if (index == getCurrentMediaItemIndex()) {
            MediaItem resolvedItem = this.resolver.findCurrentItem(item);
            return resolvedItem != null ? resolvedItem : item;
        }
        return item;
    }

    @Override
    public final MediaMetadata getMediaMetadata() {
        // Metadata follows the resolved item when there is one, so callers see the same data
        // getCurrentMediaItem returns.
        MediaItem currentMediaItem = super.getCurrentMediaItem();
        if (currentMediaItem != null) {
            MediaItem resolvedItem = this.resolver.findCurrentItem(currentMediaItem);
            if (resolvedItem != null) {
                return resolvedItem.mediaMetadata;
            }
        }
        return super.getMediaMetadata();
    }

    @Override
    public final boolean isCommandAvailable(int command) {
        return command == 9 || command == 7 || command == 8 || command == 6 || super.isCommandAvailable(command);
    }

    @Override
    public final void removeListener(Player.Listener listener) {
        super.removeListener(withCommands(listener));
        this.listeners.remove(listener);
    }

    @Override
    public final void seekToNext() {
        // Skips never reach the wrapped player; true moves forward and false moves back.
        PlaybackManager.postFlagUpdate(this.resolver, true);
    }

    @Override
    public final void seekToNextMediaItem() {
        PlaybackManager.postFlagUpdate(this.resolver, true);
    }

    @Override
    public final void seekToPrevious() {
        PlaybackManager.postFlagUpdate(this.resolver, false);
    }

    @Override
    public final void seekToPreviousMediaItem() {
        PlaybackManager.postFlagUpdate(this.resolver, false);
    }
}
