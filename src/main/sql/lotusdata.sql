-- Schema of the seed database that LotusDatabase copies from R.raw.lotusdata on first start.
-- Build: sqlite3 target/lotusdata < src/main/sql/lotusdata.sql
--
-- Dates are yyyymmdd INTEGERs. Flags are INTEGER 0/1. Enum columns (CycleTypeId, BleedIntensity,
-- Result) hold the enum ordinal. Every table that Database/LotusDataTransfer merges
-- (AppUser, Cycle, Day, Settings, Test) has DeleteRow INTEGER DEFAULT 0: the merge marks rows
-- "DeleteRow = 0" and deletes "DeleteRow = 1", and the CycleDatabase inserts leave the column out.
-- Column order matters where the code reads SELECT * by position (marked "positional").

-- user_version 1 equals DATABASE_VERSION in LotusDatabase.DatabaseHelper, so SQLiteOpenHelper
-- calls neither onCreate nor onUpgrade (both are empty anyway) and has no onDowngrade to trip.
PRAGMA user_version = 1;

BEGIN TRANSACTION;

-- positional: CycleDatabase.checkCredentials / setCurrentAppUser read columns 0-5.
CREATE TABLE AppUser (
    Id          INTEGER PRIMARY KEY AUTOINCREMENT,
    Fullname    TEXT,
    Email       TEXT,
    Password    TEXT,
    DateOfBirth INTEGER,
    Country     TEXT,
    DeleteRow   INTEGER DEFAULT 0
);

-- positional: CycleDatabase.getUserSettings reads columns 0-11.
CREATE TABLE Settings (
    Id                   INTEGER PRIMARY KEY AUTOINCREMENT,
    UserId               INTEGER,
    TestingFertility     INTEGER,
    TestingPregnancy     INTEGER,
    UsingReminders       INTEGER,
    AverageCycleLength   INTEGER,
    AveragePeriodsLength INTEGER,
    MCL                  INTEGER,
    MLOD                 INTEGER,
    MLP                  INTEGER,
    HistoricalTimeFrame  INTEGER,
    UsingCloudBackup     INTEGER,
    DeleteRow            INTEGER DEFAULT 0
);

-- positional: CycleDatabase.getRememberedUserId reads column 0 of SELECT *.
-- A single row, only ever UPDATEd (CycleDatabase.updateRememberedUserId), so it is seeded below.
CREATE TABLE Configuration (
    RememberedUserId INTEGER,
    LastModified     TEXT
);

CREATE TABLE Cycle (
    Id            INTEGER PRIMARY KEY AUTOINCREMENT,
    UserId        INTEGER,
    StartDate     INTEGER,
    EndDate       INTEGER,
    CycleTypeId   INTEGER,
    IsActual      INTEGER,
    CL            INTEGER,
    LP            INTEGER,
    PMLOD         INTEGER,
    CMLOD         INTEGER,
    PeriodsLength INTEGER,
    DeleteRow     INTEGER DEFAULT 0
);

CREATE TABLE Day (
    Id             INTEGER PRIMARY KEY AUTOINCREMENT,
    CycleId        INTEGER,
    Date           INTEGER,
    SexualActivity INTEGER,
    Note           TEXT,
    IsPeriodDay    INTEGER,
    IsFertileDay   INTEGER,
    IsPregnancyDay INTEGER,
    BleedIntensity INTEGER,
    IsOvulationDay INTEGER,
    DeleteRow      INTEGER DEFAULT 0
);

CREATE TABLE Test (
    Id         INTEGER PRIMARY KEY AUTOINCREMENT,
    DayId      INTEGER,
    Result     INTEGER,
    Value      REAL,
    TestTypeId INTEGER,
    DeleteRow  INTEGER DEFAULT 0
);

-- positional: CycleDatabase.getReminder / getTestReminder read columns 0-4 of SELECT *.
CREATE TABLE Reminder (
    Id          INTEGER PRIMARY KEY AUTOINCREMENT,
    TestId      INTEGER,
    Message     TEXT,
    Time        INTEGER,
    ReferenceId TEXT
);

-- positional: CycleDatabase.getDevices reads columns 0-4 of SELECT *. Nothing inserts here.
CREATE TABLE Device (
    Id               INTEGER PRIMARY KEY,
    DeviceTypeId     INTEGER,
    DeviceCategoryId INTEGER,
    ScreenSize       TEXT,
    DeviceName       TEXT
);

-- Written by Utilities/LotusLog through the content provider (Provider.ERRORLOG, table
-- "errorlog"); columns are those of Database/LogItem, _Id first.
CREATE TABLE errorlog (
    _Id             INTEGER PRIMARY KEY AUTOINCREMENT,
    ClassName       TEXT,
    MethodName      TEXT,
    Timestamp       TEXT,
    Message         TEXT,
    Level           TEXT,
    Code            TEXT,
    StackTrace      TEXT,
    DeviceName      TEXT,
    OperatingSystem TEXT,
    Database        TEXT,
    AppVersionCode  INTEGER,
    ExtraInfo       TEXT
);

-- LastModified is parsed by Convert.fromJSONDateFormat ("yyyy-MM-dd kk:mm:ss").
INSERT INTO Configuration (RememberedUserId, LastModified) VALUES (0, '2000-01-01 00:00:00');

-- LastModified is the time of the last change to the user's data (the tables that
-- Database/LotusDataTransfer merges), in local time: the calendar downloads the server's copy
-- only when the server's last change is later.
CREATE TRIGGER AppUser_insert_modified AFTER INSERT ON AppUser BEGIN UPDATE Configuration SET LastModified = strftime('%Y-%m-%d %H:%M:%S', 'now', 'localtime'); END;
CREATE TRIGGER AppUser_update_modified AFTER UPDATE ON AppUser BEGIN UPDATE Configuration SET LastModified = strftime('%Y-%m-%d %H:%M:%S', 'now', 'localtime'); END;
CREATE TRIGGER AppUser_delete_modified AFTER DELETE ON AppUser BEGIN UPDATE Configuration SET LastModified = strftime('%Y-%m-%d %H:%M:%S', 'now', 'localtime'); END;
CREATE TRIGGER Settings_insert_modified AFTER INSERT ON Settings BEGIN UPDATE Configuration SET LastModified = strftime('%Y-%m-%d %H:%M:%S', 'now', 'localtime'); END;
CREATE TRIGGER Settings_update_modified AFTER UPDATE ON Settings BEGIN UPDATE Configuration SET LastModified = strftime('%Y-%m-%d %H:%M:%S', 'now', 'localtime'); END;
CREATE TRIGGER Settings_delete_modified AFTER DELETE ON Settings BEGIN UPDATE Configuration SET LastModified = strftime('%Y-%m-%d %H:%M:%S', 'now', 'localtime'); END;
CREATE TRIGGER Cycle_insert_modified AFTER INSERT ON Cycle BEGIN UPDATE Configuration SET LastModified = strftime('%Y-%m-%d %H:%M:%S', 'now', 'localtime'); END;
CREATE TRIGGER Cycle_update_modified AFTER UPDATE ON Cycle BEGIN UPDATE Configuration SET LastModified = strftime('%Y-%m-%d %H:%M:%S', 'now', 'localtime'); END;
CREATE TRIGGER Cycle_delete_modified AFTER DELETE ON Cycle BEGIN UPDATE Configuration SET LastModified = strftime('%Y-%m-%d %H:%M:%S', 'now', 'localtime'); END;
CREATE TRIGGER Day_insert_modified AFTER INSERT ON Day BEGIN UPDATE Configuration SET LastModified = strftime('%Y-%m-%d %H:%M:%S', 'now', 'localtime'); END;
CREATE TRIGGER Day_update_modified AFTER UPDATE ON Day BEGIN UPDATE Configuration SET LastModified = strftime('%Y-%m-%d %H:%M:%S', 'now', 'localtime'); END;
CREATE TRIGGER Day_delete_modified AFTER DELETE ON Day BEGIN UPDATE Configuration SET LastModified = strftime('%Y-%m-%d %H:%M:%S', 'now', 'localtime'); END;
CREATE TRIGGER Test_insert_modified AFTER INSERT ON Test BEGIN UPDATE Configuration SET LastModified = strftime('%Y-%m-%d %H:%M:%S', 'now', 'localtime'); END;
CREATE TRIGGER Test_update_modified AFTER UPDATE ON Test BEGIN UPDATE Configuration SET LastModified = strftime('%Y-%m-%d %H:%M:%S', 'now', 'localtime'); END;
CREATE TRIGGER Test_delete_modified AFTER DELETE ON Test BEGIN UPDATE Configuration SET LastModified = strftime('%Y-%m-%d %H:%M:%S', 'now', 'localtime'); END;

COMMIT;
