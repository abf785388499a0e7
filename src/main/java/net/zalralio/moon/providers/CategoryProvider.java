/*
 * Builds a fixed list of six information categories once at class load and serves it by position.
 * Each Category gets name and description string resources, a Storage image URL and a drawable
 * resource.
 */
package net.zalralio.moon.providers;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import net.zalralio.moon.R;
import net.zalralio.moon.util.LogHelper;

public class CategoryProvider {
    private static final String TAG = LogHelper.makeLogTag(CategoryProvider.class);

    private static final List<Category> CATEGORIES = new ArrayList<Category>();

    public static List<Category> getCATEGORIES() {
        // Returns the shared list itself, so a change made by one caller is seen by every other
        // caller.
        return CATEGORIES;
    }

    /**
     * Positions follow insertion order below: 0 Moon, 1 Rituals, 2 Diets, 3 Weather, 4 Plants, 5
     * Curiosities. Any other position throws IndexOutOfBoundsException.
     */
    public static Category getCategory(int catPos) {
        return CATEGORIES.get(catPos);
    }

    static {

        // The static block runs after the field initializers above, so the list exists here.
        // Reordering these additions changes every position callers rely on.
        Category catMoon = new Category(R.string.board_name_moon, R.string.board_description_moon,
                "gs://sample-bucket.example/information/info001.jpg", R.drawable.info001);
        CATEGORIES.add(catMoon);
        Log.d(TAG, "Category Moon Created");

        Category catRituals = new Category(R.string.board_name_rituals, R.string.board_description_rituals,
                "gs://sample-bucket.example/information/info010.jpg", R.drawable.info010);
        CATEGORIES.add(catRituals);
        Log.d(TAG, "Category Rituals Created");

        Category catDiets = new Category(R.string.board_name_diets, R.string.board_description_diets,
                "gs://sample-bucket.example/information/info009.jpg", R.drawable.info009);
        CATEGORIES.add(catDiets);
        Log.d(TAG, "Category Diets Created");

        Category catWeather = new Category(R.string.board_name_weather, R.string.board_description_weather,
                "gs://sample-bucket.example/information/info013.jpg", R.drawable.info013);
        CATEGORIES.add(catWeather);
        Log.d(TAG, "Category Weather Created");

        Category catPlants = new Category(R.string.board_name_plants, R.string.board_description_plants,
                "gs://sample-bucket.example/information/info014.jpg", R.drawable.info014);
        CATEGORIES.add(catPlants);
        Log.d(TAG, "Category Plants Created");

        Category catCuriosities = new Category(R.string.board_name_curiosities, R.string.board_description_curiosities,
                "gs://sample-bucket.example/information/info012.jpg", R.drawable.info012);
        CATEGORIES.add(catCuriosities);
        Log.d(TAG, "Category Curiosities Created");

    }
}
