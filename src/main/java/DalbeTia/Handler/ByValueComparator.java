/*
 * Orders map entries by the values their keys map to in base_map, not by the entries' own values,
 * so larger values sort first. An entry whose key is absent from base_map compares as equal to
 * anything.
 */
package DalbeTia.Handler;

import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

public class ByValueComparator implements Comparator<Map.Entry<String, Long>> {
    TreeMap<String, Long> base_map;

    public ByValueComparator(TreeMap<String, Long> base_map) {
        this.base_map = base_map;
    }

    @Override
    public int compare(Map.Entry<String, Long> entry0, Map.Entry<String, Long> entry1) {
        String key0 = entry0.getKey();
        String key1 = entry1.getKey();

        if (!base_map.containsKey(key0) || !base_map.containsKey(key1)) {
            return 0;
        }

        // Equal values, and a key missing from base_map, return 0.
        if (base_map.get(key0) < base_map.get(key1)) {
            // A smaller value for key0 returns 1, so it sorts after: values 3 and 5 give 1.
            return 1;
        } else if (base_map.get(key0) > base_map.get(key1)) {
            return -1;
        }
        return 0;
    }
}
