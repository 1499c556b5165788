package com.norretix.android.models;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The categories as the database holds them, keyed by their names with spaces removed and in
 * lower case. addBoth builds the boys and girls maps, each with the shared categories added.
 */
public class Data {
    private static final Random random = new Random();

    private Map<String, Category> only_boys;
    private Map<String, Category> only_girls;
    private Map<String, Category> both;
    private Map<String, Category> boys;
    private Map<String, Category> girls;

    /**
     * Call this after the three source maps are filled; getBoys and getGirls return null until it
     * runs. A key present in both replaces the same key from only_boys or only_girls.
     */
    public void addBoth() {
        boys = new HashMap<>(only_boys);
        boys.putAll(both);
        girls = new HashMap<>(only_girls);
        girls.putAll(both);
    }

    public Data get() {
        return this;
    }

    public Map<String, Category> getOnly_boys() {
        return only_boys;
    }

    public Map<String, Category> getOnly_girls() {
        return only_girls;
    }

    public Map<String, Category> getBoth() {
        return both;
    }

    public Map<String, Category> getBoys() {
        return boys;
    }

    public Map<String, Category> getGirls() {
        return girls;
    }

    public Category getRandomCategoryBoys() {
        return getRandomCategory(boys);
    }

    public Category getRandomCategoryGirls() {
        return getRandomCategory(girls);
    }

    private Category getRandomCategory(Map<String, Category> categories) {
        // An empty map throws here, as nextInt(0) does.
        List<Category> list = new ArrayList<>(categories.values());
        return list.get(random.nextInt(list.size()));
    }
}
