package app.shorts.list;

/**
 * Receiver of the results of a {@link ListTask}.
 */
public interface ListCallback {
}
