/*
 * The next test to take and its date. The no-argument form means no test, and it leaves the date
 * null.
 */
package Renvonix.CycleCalculations;

import java.util.Date;

public class TestNotification {
    TestType type;
    Date date;

    TestNotification() {
        this.type = TestType.None;
    }

    TestNotification(TestType type, Date date) {
        this.type = type;
        this.date = date;
    }
}
