package app.dpp.client;

/**
 * Marker interface that the host Application class must implement.
 * {@link WelleZa#initWithMarker} rejects any application that does not.
 */
public interface DppApplication {
}
