/*
 * Marker type with no methods, which DeleteTask casts to ShortService.
 */
package app.server.delete;

public interface DeleteListener {
}
