/*
 * Stores WeightEntity rows through RoleDataDBUtil and reads them back through its finders. The
 * tests check ordering by weight_time, filtering by role, soft-deleted rows (isdelete 1), writing
 * a cloud id back by role and time, and hard removal. Every reading belongs to account 7, and the
 * reading helper is shared with DataEngineTest. The last test opens cursors and then has other
 * threads close the database or wait on DBUtil's read lock.
 */
package com.solbevio.code.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.solbevio.mode.RoleInfo;
import com.solbevio.mode.WeightEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.Lock;

/** RoleDataDBUtil's given queries against DBUtil's schema. */
@RunWith(RobolectricTestRunner.class)
public class RoleDataDBUtilTest {
    /**
     * TestMyAplication clears RoleDataDBUtil's static instance when each test's application
     * starts, so each test builds a new instance here.
     */
    private final RoleDataDBUtil db = RoleDataDBUtil.getInstance(RuntimeEnvironment.getApplication());

    /**
     * Public and static so DataEngineTest can import it. It sets only account 7, role, time and
     * weight; every other field keeps WeightEntity's default, so id stays 0 until a cloud id is
     * set.
     */
    public static WeightEntity reading(int roleId, String time, float weight) {
        WeightEntity w = new WeightEntity();
        w.setAccount_id(7);
        w.setRole_id(roleId);
        w.setWeight_time(time);
        w.setWeight(weight);
        return w;
    }

    private static RoleInfo role(int id) {
        RoleInfo r = new RoleInfo();
        r.setId(id);
        r.setAccount_id(7);
        return r;
    }

    /**
     * Keeps the finder's order, so the assertions also check that results are sorted newest first.
     */
    private static List<String> times(List<WeightEntity> list) {
        List<String> t = new ArrayList<>();
        for (WeightEntity w : list) t.add(w.getWeight_time());
        return t;
    }

    @Test
    public void aStoredReadingComesBackWholeAsTheRolesLastOne() {
        WeightEntity w = reading(3, "2024-03-05 08:00:00", 60.5f);
        w.setId(41); w.setBmi(21.4f); w.setAxunge(24.5f); w.setBone(2.3f); w.setMuscle(70.1f);
        w.setWater(52.2f); w.setMetabolism(1302); w.setBody_age(31); w.setViscera(4);
        w.setSync_time("2024-03-05 08:01:00"); w.setScaleWeight("60.5"); w.setScaleProperty((byte) 5);
        w.setProductid(12); w.setHeight(168); w.setSex(1); w.setAge(33); w.setR1(512.5f); w.setScore(88); w.setBw(60.1f);
        // Around the full reading of role 3 go an earlier one of role 3, a later one of role 4 and
        // a later soft-deleted one of role 3. None of these may come back as role 3's last.
        db.createRoleData(reading(3, "2024-03-01 07:00:00", 59f));
        db.createRoleData(w);
        db.createRoleData(reading(4, "2024-03-09 07:00:00", 80f));
        WeightEntity deleted = reading(3, "2024-03-08 07:00:00", 61f);
        deleted.setIsdelete(1);
        db.createRoleData(deleted);

        WeightEntity last = db.findLastRoleDataByRoleId(role(3));
        // Expected values in the order of the getters below. Boxed types must match for equals, so
        // id and productid are longs, metabolism, body_age and viscera are floats, and isdelete is
        // the int 0.
        Object[] expected = {41L, 60.5f, "2024-03-05 08:00:00", 21.4f, 24.5f, 2.3f, 70.1f, 52.2f, 1302f, 31f, 4f, 7, 3,
                "2024-03-05 08:01:00", 0, "60.5", (byte) 5, 12L, 168, 1, 33, 512.5f, 88, 60.1f};
        Object[] got = {last.getId(), last.getWeight(), last.getWeight_time(), last.getBmi(), last.getAxunge(), last.getBone(),
                last.getMuscle(), last.getWater(), last.getMetabolism(), last.getBody_age(), last.getViscera(),
                last.getAccount_id(), last.getRole_id(), last.getSync_time(), last.getIsdelete(), last.getScaleWeight(),
                last.getScaleProperty(), last.getProductid(), last.getHeight(), last.getSex(), last.getAge(), last.getR1(),
                last.getScore(), last.getBw()};
        // Comparing the two as lists makes one failure message show every field at once.
        assertEquals(Arrays.asList(expected), Arrays.asList(got));
        assertEquals("2024-03-05 08:00:00", db.findLastRoleDataByRoleId(3).getWeight_time());
        // Second from the end skips the soft-deleted reading of the 8th, leaving the 1st behind
        // the 5th.
        assertEquals("2024-03-01 07:00:00", db.findReciprocalSecondRoleDataByRoleId(role(3)).getWeight_time());
        // Two of role 3's three rows, since the soft-deleted one is left out.
        assertEquals(2, db.findRoleData(role(3)).size());
        // A role with no rows gives null.
        assertNull(db.findLastRoleDataByRoleId(role(5)));

    }

    @Test
    public void readingsAreFoundByDayAndBeforeATime() {
        db.createRoleData(reading(3, "2024-03-04 07:00:00", 58f));
        db.createRoleData(reading(3, "2024-03-05 08:00:00", 62f));
        db.createRoleData(reading(3, "2024-03-05 20:00:00", 61f));

        // For account 7 and role 3, the readings before the given time, newest first. The 20:00
        // reading at exactly that time is left out.
        assertEquals(Arrays.asList("2024-03-05 08:00:00", "2024-03-04 07:00:00"), times(db.find(7, 3, 2, "2024-03-05 20:00:00")));
        // Only the 5th's two readings, newest first. The 4th's reading is not included.
        assertEquals(Arrays.asList("2024-03-05 20:00:00", "2024-03-05 08:00:00"),
                times(db.findDayRoleDataAllByRoleIdAndTime(3, "2024-03-05")));
        // The cloud's id is written back to the reading of that role and time.
        WeightEntity uploaded = db.findRoleDataByRoleIdAndTime(3, "2024-03-05 08:00:00");
        uploaded.setId(77);
        // One row updated, matched by role and time rather than by the new id.
        assertEquals(1, db.modifyRoleDataByTime(uploaded));
        assertEquals(77, db.findRoleDataByRoleIdAndTime(3, "2024-03-05 08:00:00").getId());
        // The row that now has id 77 no longer counts as unsynced, which leaves the two readings
        // whose id is still 0.
        assertEquals(2, db.findUnSyncRoleDatasByRoleId(3).size());
    }

    @Test
    public void softDeletedReadingsAreListedAndRemovalIsHard() {
        WeightEntity synced = reading(3, "2024-03-01 07:00:00", 60f);
        synced.setId(90);
        db.createRoleData(synced);
        db.createRoleData(reading(3, "2024-03-02 07:00:00", 61f));
        WeightEntity deleted = reading(3, "2024-03-03 07:00:00", 62f);
        deleted.setId(91);
        deleted.setIsdelete(1);
        db.createRoleData(deleted);

        // The cloud ids of role 3's soft-deleted rows, as longs. Here that is only 91.
        assertEquals(Arrays.asList(91L), db.findDeleteRoleDatasByRoleId(3));
        // The account's rows newest first, without the soft-deleted one.
        assertEquals(Arrays.asList("2024-03-02 07:00:00", "2024-03-01 07:00:00"), times(db.findRoleDataAllByAccountId(7, 0, 10)));

        // Removal by role and time returns the number of rows deleted.
        assertEquals(1, db.removeRoleData(3, "2024-03-02 07:00:00"));
        // Removal by cloud id 90 deletes the synced reading.
        assertEquals(1, db.removeRoleData(90));
        // Only the soft-deleted row is left, and the last-reading finder skips it.
        assertNull(db.findLastRoleDataByRoleId(3));
        // Removal by role also deletes the soft-deleted row, so it counts 1.
        assertEquals(1, db.removeRoleDataByRoleId(3));
        assertEquals(0, db.findRoleData(role(3)).size());
    }

    /**
     * Reads column 0 of every row, then closes the cursor. A cursor cut short by a close would
     * lose rows here.
     */
    private static List<Float> weights(Cursor rows) {
        List<Float> w = new ArrayList<>();
        while (rows.moveToNext()) w.add(rows.getFloat(0));
        rows.close();
        return w;
    }

    @Test
    public void aCloseOnAnotherThreadNeverCutsAQueryShort() throws Exception {
        DBUtil dbUtil = DBUtil.getInstance(RuntimeEnvironment.getApplication());
        // Weights 60, 61 and 62 on the 1st, 2nd and 3rd. The query orders by time, so they come
        // back in that order.
        for (int i = 0; i < 3; i++) db.createRoleData(reading(3, "2024-03-0" + (i + 1) + " 07:00:00", 60 + i));
        String sql = "select weight from cs_role_data where role_id=3 order by weight_time";

        // A sync's query, while the home card's read on another thread ends with closeDB().
        Cursor rows = dbUtil.query(sql);
        Thread homeCard = new Thread(() -> db.findRoleData(role(3)));
        homeCard.start();
        // join makes sure the other thread's read, and the close that ends it, happen before any
        // row of the cursor is read.
        homeCard.join();
        assertEquals(Arrays.asList(60f, 61f, 62f), weights(rows));

        // A read under the read lock, while a synchronized find on another thread closes the database.
        Lock readLock = dbUtil.getReadLock();
        readLock.lock();
        rows = dbUtil.getReadableDatabase().rawQuery(sql, null);
        WeightEntity[] found = new WeightEntity[1];
        Thread sync = new Thread(() -> found[0] = db.findRoleDataByRoleIdAndTime(3, "2024-03-02 07:00:00"));
        sync.start();
        // After 200 ms the finder thread must still be running, held back while this thread keeps
        // the read lock.
        sync.join(200);
        assertTrue(sync.isAlive());
        assertEquals(Arrays.asList(60f, 61f, 62f), weights(rows));
        readLock.unlock();
        // Once the lock is released the finder completes and returns the 2nd's 61 kg reading.
        sync.join();
        assertEquals(61f, found[0].getWeight(), 0f);
    }
}
