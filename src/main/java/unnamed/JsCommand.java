/*
 * Turns the "name" string of a JSON object into a list of commands. The string is split on
 * semicolons, and each piece is kept only if CommandType.fromName gives a type other than None.
 * parseArgs then pulls the quoted arguments out of the parentheses. applyTid acts on a parsed
 * command whose first of exactly three arguments is "tid". It stores the other two as a key and
 * value in the TidStore for the session's tid.
 */
package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 命令
 */
public class JsCommand {

    public String[] args;

    public CommandType type;

    /**
     * The cmd text is not kept, so args stays null until parseAll fills it from parseArgs.
     */
    public JsCommand(String cmd, CommandType type) {
        this.type = type;
    }

    /* 解析所有命令 */
    public static List<JsCommand> parseAll(JSONObject json) {
        List<JsCommand> results = new ArrayList<>();

        // A null object, a missing name or an empty name all give an empty list, never null.
        if (json == null) return results;

        String name = json.optString("name", "");
        String[] cmds = splitCommands(name);
        if (cmds == null) return results;

        for (int i = 0; i < cmds.length; i++) {
            CommandType type = CommandType.fromName(cmds[i]);
            if (type != CommandType.None) {
                JsCommand command = new JsCommand(cmds[i], type);
                command.args = parseArgs(cmds[i]);
                results.add(command);
            }
        }

        return results;
    }

    /* 命令里取参数 */
    public static String[] parseArgs(String cmd) {
        List<String> params = new ArrayList<>();

        int start = cmd.indexOf('(');
        int end = cmd.lastIndexOf(')');

        if (start != -1 && end != -1 && end > start) {
            String args = cmd.substring(start + 1, end);

            // For tid('a', 'b', 'c'), the text inside the parentheses splits into 'a, b and c'.
            // Trimming and removing quotes then gives a, b and c. The limit of -1 keeps empty
            // trailing pieces.
            String[] strings = args.split("' *, *'", -1);
            for (String s : strings) {
                String p1 = s.trim();
                String p2 = p1.replaceAll("'", "");
                String p3 = p2.replaceAll("\"", "");
                params.add(p3);
            }

            return params.toArray(new String[params.size()]);
        }
        // Returns null when there is no '(' before a later ')', so the command's args stay null.
        return null;
    }

    /* 分号分隔多个命令 */
    public static String[] splitCommands(String name) {
        if (!TextUtils.isEmpty(name)) {
            // String.split drops trailing empty strings, so "a;b;" gives two commands. An empty
            // piece between two semicolons is still returned.
            return name.split(";");
        }
        return null;
    }

    public static void applyTid(JsCommand command) {
        String[] cmdArgs = command.getArgs();
        // Commands with null args, or with any count other than three, are ignored.
        if (cmdArgs == null || cmdArgs.length != 3) return;

        if (TextUtils.equals("tid", cmdArgs[0])) {
            TidStore tidStore = TidStore.of(SessionHolder.getInstance().getTid());
            // Both the key and the value must be non-empty, otherwise nothing is stored.
            if (!TextUtils.isEmpty(cmdArgs[1]) && !TextUtils.isEmpty(cmdArgs[2])) {
                tidStore.put(cmdArgs[1], cmdArgs[2]);
            }
        }
    }

    public CommandType getType() {
        return type;
    }

    public String[] getArgs() {
        return args;
    }
}
