/*
 * The forum's link to the game: the game sets its callback, and the forum's events (a type and
 * JSON data, see ForumCallbackDispatcher) reach it.
 */
package sh.lilith.lilithforum;

public class ForumManager {

    public interface ForumCallback {
        void onCallback(int type, String data);
    }

    private static final ForumManager instance = new ForumManager();

    private ForumCallback callback;

    public static ForumManager getInstance() {
        return instance;
    }

    public void setCallback(ForumCallback callback) {
        this.callback = callback;
    }

    public void notifyCallback(int type, String data) {
        if (callback != null) {
            callback.onCallback(type, data);
        }
    }
}
