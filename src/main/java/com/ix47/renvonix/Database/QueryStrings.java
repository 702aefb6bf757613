/*
 * Holds the SQL text for the local database as string constants with positional ? placeholders,
 * grouped by table: user login and password reset, settings, configuration, cycles, cycle days,
 * tests, day counts and the length lists used for averages. Callers bind values in the order the
 * placeholders appear. Several day and cycle queries order by Date or by Id so that a caller
 * reading the first row gets the earliest, latest or newest match.
 */
package com.ix47.renvonix.Database;

/**
 * Queries used to access, edit and manage data from the local database.
 */
public interface QueryStrings {


    //*****************AUTHENTICATION*****************
    String GET_APP_USER_BY_EMAIL = "SELECT Id, Fullname, Email, Password, DateOfBirth, Country FROM AppUser WHERE Email = ? AND Password = ?";
    /**
     * Binds the new password first and the email second.
     */
    String RESET_PASSWORD = "UPDATE AppUser SET Password = ? WHERE Email = ?";


    //*****************SETTINGS*****************
    String GET_CYCLE_SETTINGS = "SELECT Id, UserId, TestingFertility, TestingPregnancy, UsingReminders, AverageCycleLength, AveragePeriodsLength, MCL, MLOD, MLP, HistoricalTimeFrame, UsingCloudBackup FROM Settings WHERE UserId = ?";
    /**
     * Eleven placeholders: the ten setting values in the order listed, then the user id last.
     */
    String UPDATE_USER_SETTINGS = "UPDATE Settings SET TestingFertility = ?, TestingPregnancy = ?, UsingReminders = ?, AverageCycleLength = ?, AveragePeriodsLength = ?, MCL = ?, MLOD = ?, MLP = ?, HistoricalTimeFrame = ?, UsingCloudBackup = ? WHERE UserId == ?";


    //*****************CONFIGURATION*****************
    String GET_LAST_MODIFIED = "SELECT LastModified FROM Configuration";


    //*****************CYCLES*****************
    String GET_CYCLE_CONTAINING_DATE = "SELECT Id FROM Cycle WHERE (UserId = ?) AND (StartDate <= ? AND EndDate >= ?)"; //TODO Add check to exclude unconfirmed predictions here (IsActual)
    /**
     * Returns whole cycle rows, predicted and actual alike, newest Id first, capped at the bound
     * limit.
     */
    String GET_CYCLES = "SELECT * FROM Cycle WHERE UserId = ? Order By Id DESC LIMIT ?";
    /**
     * Unlike GET_CYCLES, keeps only actual cycles starting on or before the bound date; binds user
     * id, date, then limit.
     */
    String GET_CYCLES_WITH_LIMIT = "SELECT * FROM Cycle where UserId = ? AND StartDate <= ? AND IsActual = 1 ORDER BY Id DESC LIMIT ?";
    String GET_CYCLE = "SELECT Id, StartDate, EndDate, CycleTypeId, IsActual, CL, LP, PMLOD, CMLOD, PeriodsLength, UserId FROM Cycle where Id = ?";



    //*****************CYCLE DAYS*****************
    String GET_CYCLE_DAYS_FOR_CYCLE = "select Id, CycleId, Date, SexualActivity, Note, IsPeriodDay, IsFertileDay, IsPregnancyDay, BleedIntensity, IsOvulationDay from Day where CycleId == ? Order BY Date ASC";
    String GET_DAY_IDS_FOR_CYCLE = "select Id from Day where CycleId = ? Order BY Date ASC";
    /**
     * Moves every day whose Id lies in the inclusive range to the given cycle; the range is by Id,
     * not by Date.
     */
    String CHANGE_DAYS_TO_CYCLE = "UPDATE Day SET CycleId = ? WHERE Id >= ? AND Id <= ?";
    /**
     * Only period days are returned, earliest date first.
     */
    String GET_FIRST_CYCLE_DAY_FOR_CYCLE = "SELECT Id, Date, SexualActivity, Note, IsPeriodDay, IsFertileDay, IsPregnancyDay, BleedIntensity, IsOvulationDay, CycleId FROM Day where CycleId = ? AND IsPeriodDay = 1 ORDER BY Date ASC";
    /**
     * Same rows as the query above in reverse order, so the first row is the latest period day.
     */
    String GET_LAST_CYCLE_DAY_FOR_CYCLE = "SELECT Id, Date, SexualActivity, Note, IsPeriodDay, IsFertileDay, IsPregnancyDay, BleedIntensity, IsOvulationDay, CycleId FROM Day where CycleId = ? AND IsPeriodDay = 1 ORDER BY Date DESC";
    /**
     * Limits the match to days of the given user's cycles; the date must match exactly.
     */
    String GET_CYCLE_DAY_BY_DATE = "select Id, CycleId, Date, SexualActivity, Note, IsPeriodDay, IsFertileDay, IsPregnancyDay, BleedIntensity, IsOvulationDay from Day where CycleId in (select Id from Cycle c where c.UserId = ?) AND (Date = ?)";
    /**
     * Sets the period flag for the inclusive Id range and always clears the fertile and pregnancy
     * flags, even when the period flag is set to 0.
     */
    String MARK_DAYS_FOR_PERIODS = "UPDATE Day SET IsPeriodDay = ?, IsFertileDay = 0, IsPregnancyDay = 0 WHERE Id >= ? AND Id <= ?";
    String GET_CYCLE_DAY_BY_ID = "select Id, CycleId, Date, SexualActivity, Note, IsPeriodDay, IsFertileDay, IsPregnancyDay, BleedIntensity, IsOvulationDay from Day where Id = ?";
    String GET_OVULATION_DAY = "SELECT Id, CycleId, Date, SexualActivity, Note, IsPeriodDay, IsFertileDay, IsPregnancyDay, BleedIntensity, IsOvulationDay FROM Day WHERE IsOvulationDay = 1 AND CycleId = ?";
    String GET_FIRST_PREGNANCY_DAY = "SELECT Id, CycleId, Date, SexualActivity, Note, IsPeriodDay, IsFertileDay, IsPregnancyDay, BleedIntensity, IsOvulationDay FROM Day WHERE IsPregnancyDay = 1 AND CycleId = ? ORDER BY Id ASC";
    String MARK_OVULATION_DAY = "UPDATE Day SET IsOvulationDay = ? WHERE Id = ?";


    //*****************TESTS*****************
    String GET_TESTS_FOR_CYCLE = "SELECT t.Id, t.DayId, t.Result, t.Value, t.TestTypeId, d.Date FROM Test t JOIN Day d on t.DayId = d.Id WHERE d.CycleId = ? AND t.TestTypeId = ? Order By d.Date ASC";
    String GET_POSITIVE_FERTILITY_DAY_IDS = "SELECT DayId FROM Test t JOIN Day d on t.DayId = d.Id WHERE TestTypeId = 1 AND Result = 1 AND t.DayId in (SELECT Id FROM Day WHERE CycleId = ?) Order By d.Date ASC";
    String GET_POSITIVE_PREGNANCY_DAY_IDS = "SELECT DayId FROM Test t JOIN Day d on t.DayId = d.Id WHERE TestTypeId = 2 AND Result = 1 AND t.DayId in (SELECT Id FROM Day WHERE CycleId = ?) Order By d.Date ASC";
    /**
     * As an aggregate with no GROUP BY it yields one row even when no test matches, with a null
     * Value.
     */
    String GET_HIGHEST_TEST_ITEM = "SELECT MAX(Value) as Value, t.Id AS Id, t.Result FROM Test t WHERE t.DayId = ? AND t.TestTypeId = ?";
    String GET_HIGHEST_TEST_FOR_DAY = "SELECT MAX(Value) FROM Test WHERE DayId = ? AND TestTypeId = ?";


    //*****************PERIODS COUNT*****************
    String GET_DAYS_COUNT_IN_CYCLE = "SELECT COUNT(*) FROM Day WHERE CycleId = ?"; //days count
    String GET_PERIODS_COUNT_IN_CYCLE = "SELECT COUNT(*) FROM Day WHERE CycleId = ? AND isPeriodDay = 1"; //period days count


    //*****************AVERAGES*****************
    //Returns a list of integers
    String GET_LENGTHS_OF_CYCLES = "SELECT CL FROM Cycle WHERE UserId == ? AND IsActual == 1  AND (CL > 17 AND CL < 39) Order By Id DESC Limit ?";
    String GET_LENGTHS_OF_LUTEALS = "SELECT LP FROM Cycle WHERE UserId == ? AND IsActual == 1 Order By Id DESC Limit ?";
    /**
     * Has no IsActual filter, so predicted cycles count too.
     */
    String GET_LENGTHS_OF_PREVIOUS_PERIODS = "SELECT PeriodsLength FROM Cycle WHERE UserId == ? Order By Id DESC Limit ?";

}
