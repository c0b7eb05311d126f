/*
 * Keeps an ordered list of option strings in memory through a lazily created singleton, written
 * back as a JSON array after every change. Setters replace earlier options of the same kind and
 * append the new one, so the latest choice comes last. ProcessPlayerCommandLineArgument joins the
 * list for the engine. The list loads from preferences on first use, or again on InitConfig.
 */
package com.solravik.igame.tools;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.solravik.igame.platform.Platform;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Player command-line options the game chooses (graphics API and the like), kept in order in
 * SharedPreferences and applied at the next start.
 */
public class CommandLineUtil {
    private static final String PREFS_NAME = "igame_command_line";
    private static final String KEY_OPTIONS = "options";
    private static final String FORCE_PREFIX = "-force-";

    /**
     * Created on the first getInstance call.
     */
    private static CommandLineUtil sInstance;

    private Context mContext;
    /**
     * Null until first loaded; the list order is the argument order.
     */
    private List<String> mOptions;

    public static CommandLineUtil getInstance() {
        if (sInstance == null) {
            sInstance = new CommandLineUtil();
        }
        return sInstance;
    }

    public void initActivity(Activity activity) {
        // The application context is kept, which outlives the activity.
        mContext = activity.getApplicationContext();
    }

    public static void InitConfig() {
        // Replaces the in-memory list with what the preferences hold.
        getInstance().load();
    }

    /**
     * Stores the graphics API as -force-<graphic>, in place of the one chosen before.
     */
    public static void UpdateConfig(String graphic) {
        CommandLineUtil util = getInstance();
        List<String> options = util.options();
        // Walking backwards keeps removals from shifting indexes not yet visited.
        for (int i = options.size() - 1; i >= 0; i--) {
            // Every -force- option goes, so after UpdateConfig("gles") the only one left is
            // "-force-gles".
            if (options.get(i).startsWith(FORCE_PREFIX)) {
                options.remove(i);
            }
        }
        // Appended, so the newest choice always comes last.
        options.add(FORCE_PREFIX + graphic);
        util.save();
    }

    /**
     * Stores -<feature> <argument>, or the flag alone when the argument is empty, in place of the
     * same feature set before.
     */
    public static void ManualSet(String feature, String argument) {
        CommandLineUtil util = getInstance();
        List<String> options = util.options();
        String flag = "-" + feature;
        for (int i = options.size() - 1; i >= 0; i--) {
            String option = options.get(i);
            // Matches the bare flag or the flag and a space, so feature "a" removes "-a" and "-a
            // 1" but not "-ab".
            if (option.equals(flag) || option.startsWith(flag + " ")) {
                options.remove(i);
            }
        }
        // ManualSet("a", "1") stores "-a 1"; a null or empty argument stores "-a".
        options.add(argument == null || argument.isEmpty() ? flag : flag + " " + argument);
        util.save();
    }

    public static void ClearConfig() {
        CommandLineUtil util = getInstance();
        // Saved as "[]".
        util.options().clear();
        util.save();
    }

    /**
     * The stored options, each with a leading space, or "" when there are none.
     */
    public String ProcessPlayerCommandLineArgument() {
        // ["-force-gles", "-a 1"] gives " -force-gles -a 1".
        StringBuilder args = new StringBuilder();
        for (String option : options()) {
            args.append(' ').append(option);
        }
        return args.toString();
    }

    private List<String> options() {
        if (mOptions == null) {
            load();
        }
        return mOptions;
    }

    // Before initActivity (the engine asks for the arguments first) the application context is
    // used.
    private SharedPreferences prefs() {
        // Needs either initActivity or the platform's application to be set.
        Context context = mContext != null ? mContext : Platform.getInstance().getApplication();
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private void load() {
        List<String> options = new ArrayList<>();
        try {
            // The "[]" default makes a fresh install load an empty list.
            JSONArray stored = new JSONArray(prefs().getString(KEY_OPTIONS, "[]"));
            for (int i = 0; i < stored.length(); i++) {
                options.add(stored.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mOptions = options;
    }

    private void save() {
        // save relies on mOptions being loaded, and every caller goes through options() first;
        // apply writes in the background.
        prefs().edit().putString(KEY_OPTIONS, new JSONArray(mOptions).toString()).apply();
    }
}
