/*
 * Checks the generated R class against the resources Robolectric loads: every id field must map
 * back to its own type and entry name, the ids must add up to a fixed count, and a few colours and
 * images must resolve.
 */
package com.tallavan.game.blue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.res.Resources;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RTest {
    private final Resources resources = RuntimeEnvironment.getApplication().getResources();

    @Test
    public void everyIdResolvesToTheResourceOfItsTypeAndName() throws IllegalAccessException {
        int count = 0;
        for (Class<?> type : R.class.getDeclaredClasses()) {
            for (Field field : type.getDeclaredFields()) {
                int id = field.getInt(null);
                String where = type.getSimpleName() + "." + field.getName();
                // The nested class's simple name, such as color, must equal the resource type
                // name, so a misnumbered type id fails here with the field named in the message.
                assertEquals(where, type.getSimpleName(), resources.getResourceTypeName(id));
                assertEquals(where, field.getName(), resources.getResourceEntryName(id));
                count++;
            }
        }
        // Fixed total over all nested classes; adding or removing any resource changes it, so this
        // number must follow.
        assertEquals(430 + 102 + 1 + 54, count);
    }

    @Test
    public void coloursHoldTheValuesTheirNamesState() {
        assertEquals(0xFFFFFFFF, resources.getColor(R.color.white, null));
        assertEquals(0x00000000, resources.getColor(R.color.transparent, null));
        assertEquals(0xFF018B57, resources.getColor(R.color.color_018B57, null));
    }

    @Test
    public void drawablesAndMipmapsLoad() {
        assertNotNull(resources.getDrawable(R.drawable.yellow_btn, null));
        assertNotNull(resources.getDrawable(R.mipmap.vip_privilege_member, null));
    }
}
