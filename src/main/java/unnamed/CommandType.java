package unnamed;

/**
 * The kind of a command from a web page: Update stores values (see JsCommand.applyTid); a command
 * of any other name is None.
 */
public enum CommandType {
    None,
    Update;

    /** The type named before the command's "(", ignoring case. */
    public static CommandType fromName(String command) {
        int end = command.indexOf('(');
        String name = (end == -1 ? command : command.substring(0, end)).trim();
        for (CommandType type : values()) {
            if (type != None && type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return None;
    }
}
