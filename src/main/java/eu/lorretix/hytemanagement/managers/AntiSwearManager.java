package eu.lorretix.hytemanagement.managers;

import eu.lorretix.hytemanagement.HyteManagementPlugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Holds the compiled word patterns from config and a per-UUID offence count. The counts live only
 * in this map and are not cleared by reload().
 */
public class AntiSwearManager {

    // Leetspeak / common filter bypass character map
    private static final Map<Character, Character> LEET = new HashMap<>();
    static {
        // Each bypass character maps to exactly one letter. Characters not listed here are only
        // lowercased during normalisation.
        LEET.put('0','o'); LEET.put('1','i'); LEET.put('3','e'); LEET.put('4','a');
        LEET.put('5','s'); LEET.put('6','g'); LEET.put('7','t'); LEET.put('8','b');
        LEET.put('@','a'); LEET.put('$','s'); LEET.put('!','i'); LEET.put('+','t');
        LEET.put('(','c'); LEET.put('*','u');
    }

    public enum Severity { NORMAL, SEVERE }

    /**
     * A non-match always carries NORMAL, so check matched before reading severity.
     */
    public record MatchResult(boolean matched, Severity severity) {}

    private final HyteManagementPlugin plugin;
    private boolean enabled;
    private int muteAt;
    private int muteAtSevere;
    private int warnCountFrom;

    private final List<Pattern> normalPatterns = new ArrayList<>();
    private final List<Pattern> severePatterns = new ArrayList<>();

    private final Map<UUID, Integer> offences = new HashMap<>();

    public AntiSwearManager(HyteManagementPlugin plugin) {
        this.plugin = plugin;
        reload();
    }

    public void reload() {
        enabled        = plugin.getConfig().getBoolean("enabled", true);
        muteAt         = plugin.getConfig().getInt("offences.mute-at", 10);
        muteAtSevere   = plugin.getConfig().getInt("offences.mute-at-severe", 5);
        warnCountFrom  = plugin.getConfig().getInt("offences.warn-count-from", 5);

        // Both lists are cleared before refilling, so words removed from config stop matching
        // after reload.
        normalPatterns.clear();
        severePatterns.clear();

        for (String w : plugin.getConfig().getStringList("blocked-words")) {
            if (w != null && !w.isBlank()) normalPatterns.add(compile(w.trim()));
        }
        for (String w : plugin.getConfig().getStringList("severe-words")) {
            if (w != null && !w.isBlank()) severePatterns.add(compile(w.trim()));
        }
    }

    /**
     * Check a message and return the match result.
     * Normalises leetspeak and whitespace before matching.
     */
    public MatchResult check(String raw) {
        if (!enabled) return new MatchResult(false, Severity.NORMAL);
        // raw must not be null.
        String n = normaliseLeet(raw);

        // Check severe first
        for (Pattern p : severePatterns) {
            // Severe words are checked first, so a message containing both kinds reports SEVERE.
            if (p.matcher(n).find()) return new MatchResult(true, Severity.SEVERE);
        }
        for (Pattern p : normalPatterns) {
            if (p.matcher(n).find()) return new MatchResult(true, Severity.NORMAL);
        }
        return new MatchResult(false, Severity.NORMAL);
    }

    /** Strip leetspeak and collapse whitespace so filter bypasses are caught. */
    private String normaliseLeet(String input) {
        StringBuilder sb = new StringBuilder(input.length());
        for (char c : input.toCharArray()) {
            Character mapped = LEET.get(c);
            sb.append(mapped != null ? mapped : Character.toLowerCase(c));
        }
        String s = sb.toString();
        // Remove spaces between single letters used to bypass (i n s u l t)
        s = s.replaceAll("(?<=\\b\\w) (?=\\w\\b)", "");
        // Collapse repeated chars used to bypass (ffffuck)
        s = s.replaceAll("(.)\\1{2,}", "$1$1");
        // For example, "h e l l o" becomes "hello" and "heeeey" becomes "heey". Two repeats are
        // kept so real double letters still match.
        return s;
    }

    /** Replace matched words in the message with asterisks. */
    public String censor(String message) {
        // Words typed plainly are starred in the message as written. Only when a bypass still
        // matches is the normalised text (lowercased, leet, spacing and repeats collapsed) starred.
        String s = message;
        for (String text : List.of(message, normaliseLeet(message))) {
            s = text;
            for (Pattern p : severePatterns) {
                // Each match is replaced by the same number of asterisks.
                s = p.matcher(s).replaceAll(m -> "*".repeat(m.group().length()));
            }
            for (Pattern p : normalPatterns) {
                s = p.matcher(s).replaceAll(m -> "*".repeat(m.group().length()));
            }
            if (!check(s).matched()) break;
        }
        return s;
    }

    public int incrementOffences(UUID uuid) {
        int count = offences.getOrDefault(uuid, 0) + 1;
        offences.put(uuid, count);
        return count;
    }

    public int getOffences(UUID uuid) {
        return offences.getOrDefault(uuid, 0);
    }

    public void resetOffences(UUID uuid) { offences.remove(uuid); }

    /**
     * Every '&' becomes '§', including any '&' meant as plain text.
     */
    public String getMessage(String key) {
        return plugin.getConfig().getString("messages." + key, "&cMissing: " + key)
                .replace("&", "§");
    }

    private Pattern compile(String word) {
        // A trailing '*' marks a prefix word, so "bad*" also matches "badly". Word boundaries on
        // both ends stop "bad" from matching inside "badly". Each letter may repeat, so the two
        // repeats left by normalising ("ffuck") still match.
        boolean wildcard = word.endsWith("*");
        if (wildcard) word = word.substring(0, word.length() - 1);
        String letters = word.chars().mapToObj(c -> Pattern.quote(Character.toString(c)) + "+")
                .collect(Collectors.joining());
        return Pattern.compile("(?i)\\b" + letters + (wildcard ? "\\w*" : "") + "\\b");
    }

    public boolean isEnabled()        { return enabled; }
    public int getMuteAt()            { return muteAt; }
    public int getMuteAtSevere()      { return muteAtSevere; }
    public int getWarnCountFrom()     { return warnCountFrom; }
    /**
     * Read from config on every call, unlike the values cached by reload().
     */
    public boolean isNotifyStaff()    { return plugin.getConfig().getBoolean("notify-staff", true); }
    public int getWordCount()         { return normalPatterns.size() + severePatterns.size(); }
}
