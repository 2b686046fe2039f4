/*
 * Checks DBxhdlHelper's user table against Robolectric's application context. Two users are
 * inserted, queryUserDescMessage returns a single row holding the last one inserted, and
 * judgeUserMessage still finds the first user's name.
 */
package com.dalvenix.xhdl.dnlowpressuree.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalvenix.xhdl.dnlowpressuree.model.User;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBxhdlHelperTest {

    @Test
    public void storesUserRowsAndReadsTheLast() {
        DBxhdlHelper db = new DBxhdlHelper(RuntimeEnvironment.getApplication());
        db.insertUserMessage(user("user05", "123456"));
        db.insertUserMessage(user("user11", "654321"));

        List<User> rows = db.queryUserDescMessage();
        assertEquals(1, rows.size());
        assertEquals("user11", rows.get(0).getUserName());
        assertEquals("654321", rows.get(0).getUserPhone());
        assertTrue(db.judgeUserMessage("user05"));
    }

    private static User user(String name, String password) {
        User user = new User();
        user.setUserName(name);
        // The second argument is stored with setUserPhone, and the test reads it back with
        // getUserPhone.
        user.setUserPhone(password);
        return user;
    }
}
