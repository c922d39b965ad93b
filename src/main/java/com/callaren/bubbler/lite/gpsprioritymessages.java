/*
 * Sends a priority message by taking one GPS fix and storing it with the message. `_sendmessage`
 * starts a timer and the GPS. `_gps_locationchanged` waits for the first location with valid
 * accuracy and a nonzero time. It writes that location, the message and the destination to the
 * MotoPoints table, stamps the named picture, records the fix time in two files and stops the GPS;
 * the timer stops the GPS anyway once the configured wait ends. `_sendpicture` posts an image as
 * an HTTP job, and `_jobdone` feeds the reply, or err.xml on failure, to a SAX parser whose
 * CameraParser and ErrParser end-element handlers log. `_initialize` must run first, because it
 * creates the authorizer, database, GPS, timer and parser that every other method uses.
 */
package com.callaren.bubbler.lite;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.gps.GPS;
import anywheresoftware.b4a.gps.LocationWrapper;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.keywords.StringBuilderWrapper;
import anywheresoftware.b4a.objects.SaxParser;
import anywheresoftware.b4a.objects.Timer;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.objects.streams.File;
import anywheresoftware.b4a.sql.SQL;

import java.lang.reflect.Method;
import java.util.HashMap;

public class gpsprioritymessages extends B4AClass.ImplB4AClass implements BA.SubDelegator {
    /**
     * Static, so it is shared by all instances: it is filled from the class's methods by the first
     * instance to initialize, and reused by later ones.
     */
    private static HashMap<String, Method> htSubs;
    public Common __c = null;
    public authorization _authorizer = null;
    public SQL _database = null;
    public String _latitude = "";
    public String _longitude = "";
    public String _fixtime = "";
    public GPS _gps = null;
    public String _prioritymessage = "";
    public String _prioritydestination = "";
    public boolean _goodfix = false;
    public Timer _prioritytimer = null;
    public SaxParser _xmlparser = null;
    public String _picname = "";
    public String _errstatus = "";
    public String _errcode = "";
    public String _errmessage = "";
    public main _main = null;
    public httputils2service _httputils2service = null;
    public settings _settings = null;
    public spotwallaservice _spotwallaservice = null;
    public settingsuser _settingsuser = null;
    public settingsdevices _settingsdevices = null;
    public settingsadvanced _settingsadvanced = null;
    public sendok _sendok = null;
    public cowboy _cowboy = null;
    public cowboy2 _cowboy2 = null;
    public callaren _callaren = null;
    public about _about = null;
    public httputils2serviceoriginal32119 _httputils2serviceoriginal32119 = null;
    public messageservice _messageservice = null;
    public settingssms _settingssms = null;
    public sendcustom _sendcustom = null;
    public settingsfrequency _settingsfrequency = null;
    public settingscommunication _settingscommunication = null;
    public settingsgeneral _settingsgeneral = null;
    public s _s = null;
    public camera _camera = null;
    public smtpservice _smtpservice = null;
    public settingscamera _settingscamera = null;
    public settingscamerageneral _settingscamerageneral = null;
    public camera2 _camera2 = null;
    public bubblergpsauto _bubblergpsauto = null;
    public camera3 _camera3 = null;
    public camera4 _camera4 = null;
    public cameratest _cameratest = null;

    /**
     * The BA is created only when this instance has none yet. class_globals is then run, through
     * reflection in shell mode or as an event otherwise, to build the fields.
     */
    private void innerInitialize(BA ba) throws Exception {
        if (this.ba == null) {
            this.ba = new BA(ba, this, htSubs, "com.callaren.bubbler.lite.gpsprioritymessages");
            if (htSubs == null) {
                this.ba.loadHtSubs(getClass());
                htSubs = this.ba.htSubs;
            }
        }
        if (BA.isShellModeRuntimeCheck(this.ba)) {
            getClass().getMethod("_class_globals", gpsprioritymessages.class).invoke(this, new Object[]{null});
        } else {
            this.ba.raiseEvent2(null, true, "class_globals", false);
        }
    }

    /** Converts a bearing in degrees to a 16-point compass direction. */
    public String _bearingtodirection(double bearing) throws Exception {
        String direction;
        // Half a sector is added, so each sector is centred on its compass point; 20.0 gives 1
        // (NNE) and 350.0 gives 16, which reaches the default and returns N.
        switch ((int) ((bearing + 11.25) / 22.5)) {
            case 1:
                direction = "NNE";
                break;
            case 2:
                direction = "NE";
                break;
            case 3:
                direction = "ENE";
                break;
            case 4:
                direction = "E";
                break;
            case 5:
                direction = "ESE";
                break;
            case 6:
                direction = "SE";
                break;
            case 7:
                direction = "SSE";
                break;
            case 8:
                direction = "S";
                break;
            case 9:
                direction = "SSW";
                break;
            case 10:
                direction = "SW";
                break;
            case 11:
                direction = "WSW";
                break;
            case 12:
                direction = "W";
                break;
            case 13:
                direction = "WNW";
                break;
            case 14:
                direction = "NW";
                break;
            case 15:
                direction = "NNW";
                break;
            default:
                direction = "N";
                break;
        }
        return direction;
    }

    /**
     * Reached because `_jobdone` parses a successful reply with the CameraParser prefix. Each
     * closing element is only logged with its URI, name and text.
     */
    public String _cameraparser_endelement(String uri, String name, StringBuilderWrapper text) throws Exception {
        Common.LogImpl("13014658", uri + "------" + name + "-----" + BA.ObjectToString(text), 0);
        return "";
    }

    /**
     * The three error fields are not reset here, so they keep the values from earlier error parses
     * until a new error element overwrites them.
     */
    public String _class_globals() throws Exception {
        _authorizer = new authorization();
        _database = new SQL();
        _latitude = "";
        _longitude = "";
        _fixtime = "";
        _gps = new GPS();
        _prioritymessage = "";
        _prioritydestination = "";
        _goodfix = false;
        _prioritytimer = new Timer();
        _xmlparser = new SaxParser();
        _picname = "";
        return "";
    }

    /**
     * Reached through the ErrParser prefix used for err.xml in `_jobdone`. Nothing is captured or
     * logged unless the authorizer has debugging enabled.
     */
    public String _errparser_endelement(String uri, String name, StringBuilderWrapper text) throws Exception {
        if (_authorizer._debuggingenabled) {
            // Fields are captured only inside an error element, and kept until its message ends.
            if (_xmlparser.Parents.IndexOf("error") > -1) {
                if (name.equals("status")) {
                    _errstatus = text.ToString();
                } else if (name.equals("code")) {
                    _errcode = text.ToString();
                } else if (name.equals("message")) {
                    _errmessage = text.ToString();
                }
            }
            // Logging happens on the message element, with the status and code seen before it.
            if (name.equals("message")) {
                _authorizer._logerr("ErrParserStatus=" + _errstatus + "  Code=" + _errcode + "  Message=" + _errmessage,
                        "SendCamera");
                Common.LogImpl("13080207", "ErrParserStatus=" + _errstatus + "  Code=" + _errcode + "  Message=" + _errmessage, 0);
            }
        }
        return "";
    }

    /**
     * Fired for every GPS update. `_goodfix` gates the work, so the first accepted fix is stored
     * and later updates are ignored until `_sendmessage` resets the flag.
     */
    public String _gps_locationchanged(LocationWrapper location) throws Exception {
        String direction = "";
        // Only the first good fix after a priority message is stored
        if (!_goodfix) {
            _authorizer._logerr("In LocationChanged", "Priority");
            Common.LogImpl("12686979", "In LocationChanged", 0);
            String speed = "";
            String bearing = "";
            // A fix is accepted only when its accuracy is valid and its time is above zero.
            // Otherwise it is logged, `_goodfix` stays false and the next update is tried, until
            // the timer stops the GPS.
            if (location.getAccuracyValid()) {
                if (location.getTime() > 0L) {
                    // Set before the database work, so any update that arrives later is skipped
                    // even though the GPS is only stopped further down.
                    _goodfix = true;
                    Common.LogImpl("12686984", "HitTime=" + BA.NumberToString(location.getTime()), 0);
                    // The points database is opened lazily from the authorizer's folder. The false
                    // argument means it is not created if the file is missing.
                    if (!_database.IsInitialized()) {
                        _database.Initialize(_authorizer._folderpath, _authorizer._pointsdbname, false);
                    }
                    _latitude = BA.NumberToString(location.getLatitude());
                    _longitude = BA.NumberToString(location.getLongitude());
                    if (location.getSpeedValid()) {
                        speed = BA.NumberToString(location.getSpeed());
                    }
                    if (location.getBearingValid()) {
                        // The bearing is truncated to whole degrees, and this same string is
                        // parsed again for the direction. So 100.9 is stored as "100" and maps to
                        // E.
                        bearing = BA.NumberToString((int) location.getBearing());
                        direction = _bearingtodirection(Double.parseDouble(bearing));
                        Common.LogImpl("12687001", "Direction=" + direction, 0);
                    }
                    String utcMilliseconds = BA.NumberToString(location.getTime());
                    Common.LogImpl("12687009", "UtcMilSeconds=" + utcMilliseconds, 0);
                    // Milliseconds are turned into whole seconds by truncation; for example, 5999
                    // ms becomes 5.
                    int utcSeconds = (int) (location.getTime() / 1000.0);
                    Common.LogImpl("12687011", "UtcSeconds=" + BA.NumberToString(utcSeconds), 0);
                    Common.LogImpl("12687012", "Accuracy=" + BA.NumberToString(location.getAccuracy()), 0);
                    Common.LogImpl("12687013", "AccuracyValid=" + BA.ObjectToString(location.getAccuracyValid()), 0);
                    _fixtime = BA.NumberToString(utcSeconds);
                    Common.LogImpl("12687015", "Fixtime=" + _fixtime, 0);
                    _authorizer._logerr("LocationChanged Success", "Priority");
                    Common.LogImpl("12687018", "LocationChanged Success", 0);
                    // The file is created with the current fix when it is absent, so the ReadMap
                    // below always finds it.
                    if (!File.Exists(_authorizer._folderpath, "FixTime.txt")) {
                        Map initialMap = new Map();
                        initialMap.Initialize();
                        initialMap.Put("LastFix", _fixtime);
                        File.WriteMap(_authorizer._folderpath, "FixTime.txt", initialMap);
                    }
                    Map map = File.ReadMap(_authorizer._folderpath, "FixTime.txt");
                    // A missing key gives 0. The stored value is text, which ObjectToNumber
                    // converts.
                    int myLastFix = (int) BA.ObjectToNumber(map.GetDefault("LastFix", 0));
                    if (myLastFix == 0) {
                        _authorizer._logerr("LocationChanged mylastfix unknown", "Priority");
                        Common.LogImpl("12687032", "LocationChanged mylastfix unknown", 0);
                        // With no earlier fix, the value becomes the current fix plus 61; fix time
                        // "500" gives 561. It only feeds the log lines below.
                        myLastFix = (int) (Double.parseDouble(_fixtime) + 61.0);
                    }
                    Common.LogImpl("12687036", "Fixtime=" + _fixtime + " MylastFix=" + BA.NumberToString(myLastFix), 0);
                    _authorizer._logerr("Fixtime=" + _fixtime + " MylastFix=" + BA.NumberToString(myLastFix),
                            "PriorityMsg");
                    // LastFix in FixTime.txt is always overwritten with this fix's UTC seconds.
                    map.Put("LastFix", _fixtime);
                    File.WriteMap(_authorizer._folderpath, "FixTime.txt", map);
                    int nextId;
                    // The new id is the highest id plus one. If the query result cannot be parsed,
                    // for example when the table is empty and MAX yields no value, the id starts
                    // at 1.
                    try {
                        nextId = (int) (Double.parseDouble(_database.ExecQuerySingleResult("Select Max(id) FROM MotoPoints"))
                                + 1.0);
                    } catch (Exception e) {
                        ba.setLastException(e);
                        nextId = 1;
                    }
                    // Drop the oldest point once the table exceeds the configured maximum
                    if ((int) Double.parseDouble(_database.ExecQuerySingleResult("Select count(id) FROM MotoPoints"))
                            > Double.parseDouble(_authorizer._retrycount)) {
                        int oldestId = (int) Double.parseDouble(_database.ExecQuerySingleResult("select min(id) from motopoints"));
                        _database.ExecNonQuery("delete from motopoints where id = '" + BA.NumberToString(oldestId) + "'");
                    }
                    // Ten columns are written: id, latitude, longitude, fix seconds, speed,
                    // bearing, direction, message, destination and a literal '0'. Speed, bearing
                    // and direction stay empty strings when they are not valid.
                    _database.ExecNonQuery2("INSERT INTO MotoPoints VALUES(?,?,?,?,?,?,?,?,?,'0')",
                            Common.ArrayToList(new Object[]{BA.NumberToString(nextId), _latitude, _longitude,
                                    _fixtime, speed, bearing, direction, _prioritymessage, _prioritydestination}));
                    // The GPS stops once the point is stored. The timer stays enabled, so its tick
                    // still runs later and logs GoodFix=true.
                    _gps.Stop();
                    // An empty picture name means no picture goes with this message, so tblPics is
                    // left untouched.
                    if (!_picname.equals("")) {
                        _database.ExecNonQuery2("update tblPics set UTCSeconds = ? where PicName = ?",
                                Common.ArrayToList(new Object[]{_fixtime, _picname}));
                    }
                    _logfixtime();
                    if (Common.IsPaused(ba, "SpotWallaService")) {
                        Common.StartService(ba, "SpotWallaService");
                    }
                } else {
                    _authorizer._logerr("LocationChanged Seconds=0", "PriorityMsg");
                    Common.LogImpl("12687078", "Err: Location Time = 0", 0);
                }
            } else {
                _authorizer._logerr("LocationChanged Accuracy not valid", "PriorityMsg");
                Common.LogImpl("12687082", "Accuracy not valid: " + BA.NumberToString(location.getAccuracy()), 0);
            }
        }
        return "";
    }

    public String _initialize(BA ba) throws Exception {
        innerInitialize(ba);
        _authorizer._initialize(this.ba);
        return "";
    }

    /**
     * On success, the reply stream is parsed with CameraParser handlers. On failure, err.xml from
     * the authorizer's folder is parsed with ErrParser handlers, but only if that file exists.
     */
    public String _jobdone(httpjob job) throws Exception {
        Common.LogImpl("12949121",
                "JobName = " + job._jobname + ", Success = " + BA.ObjectToString(job._success), 0);
        if (job._success) {
            Common.LogImpl("12949125", DateTime.Date(DateTime.getNow()) + "   " + DateTime.Time(DateTime.getNow()), 0);
            Common.LogImpl("12949126", job._getstring(), 0);
            File.InputStreamWrapper input = job._getinputstream();
            _xmlparser.Initialize(ba);
            Common.LogImpl("12949134", "going in", 0);
            _xmlparser.Parse(input.getObject(), "CameraParser");
        } else {
            // A fresh wrapper is never initialized, so the check below always opens err.xml.
            File.InputStreamWrapper input = new File.InputStreamWrapper();
            if (File.Exists(_authorizer._folderpath, "err.xml")) {
                if (!input.IsInitialized()) {
                    input = File.OpenInput(_authorizer._folderpath, "err.xml");
                }
                if (input.IsInitialized()) {
                    Common.LogImpl("12949152", "y" + File.GetText(_authorizer._folderpath, "err.xml") + "y", 0);
                }
                _xmlparser.Initialize(ba);
                _xmlparser.Parse(input.getObject(), "ErrParser");
                input.Close();
            }
        }
        // Runs on both paths, after any parsing, so the job is released whether or not it
        // succeeded.
        job._release();
        return "";
    }

    /** Writes the current date and time as the last fix to LogLastFix.log. */
    public String _logfixtime() throws Exception {
        Map map = new Map();
        map.Initialize();
        // The date and time are formatted and parsed back, then formatted again. The log therefore
        // shows the current moment at the precision of the date and time formats.
        long date = DateTime.DateParse(DateTime.Date(DateTime.getNow()));
        long time = DateTime.TimeParse(DateTime.Time(DateTime.getNow()));
        Common.LogImpl("12752522", DateTime.Date(date) + " - " + DateTime.Time(time), 0);
        _authorizer._logerr("TimecheckOK" + DateTime.Date(date) + " - " + DateTime.Time(time) + "----"
                + DateTime.Date(DateTime.getNow()) + " " + DateTime.Time(DateTime.getNow()), "GPS");
        // The value is local date and time text, unlike the UTC seconds that FixTime.txt holds
        // under the same key.
        map.Put("LastFix", DateTime.Date(date) + " " + DateTime.Time(time));
        File.WriteMap(_authorizer._folderpath, "LogLastFix.log", map);
        return "";
    }

    /** Starts a job that posts 1234567.jpg from Bubbler/CallaRen/ to the device picture URL. */
    public String _sendpicture() throws Exception {
        // The authorizer is initialized again before its base URL, session key and device id are
        // read into the URL.
        _authorizer._initialize(ba);
        String url = _authorizer._baseurl + "/" + _authorizer._sessionkey + "/device/"
                + _authorizer._deviceid + "/picture?messageId=7945856&token=1234567";
        Common.LogImpl("12883592", url, 0);
        httpjob job = new httpjob();
        String targetDir = File.getDirRootExternal() + "/Bubbler/CallaRen/";
        // This object is passed as the job's target, so completion arrives in `_jobdone`, which
        // `callSub` dispatches by name.
        job._initialize(ba, "jobSendImage", this);
        job._postfile(url, targetDir, "1234567.jpg");
        Common.LogImpl("12883602", "jobSendImage Started", 0);
        return "";
    }

    public String _sendmessage(String message, String destination, String picName) throws Exception {
        _picname = picName;
        // The wait comes from a text setting, parsed as a double and cut to a long interval. For
        // example, "60000" gives a 60000 ms timer.
        _prioritytimer.Initialize(ba, "TimerPriority", (long) Double.parseDouble(_authorizer._maxgpsfixwait));
        _prioritytimer.setEnabled(true);
        _authorizer._logerr("Priority message start =" + message, "Priority");
        _prioritymessage = message;
        _prioritydestination = destination;
        // The picture, message, destination and flag are all set before the GPS starts, so the
        // first location event sees the new message.
        _goodfix = false;
        // The "GPS" event prefix routes location updates to `_gps_locationchanged`. Zero minimum
        // time and distance ask for updates as often as they come.
        _gps.Initialize("GPS");
        _gps.Start(ba, 0L, 0.0F);
        return "";
    }

    public String _timerpriority_tick() throws Exception {
        // Disabling the timer makes the tick run once per message. The GPS is stopped whether or
        // not a good fix was stored.
        _prioritytimer.setEnabled(false);
        _gps.Stop();
        _authorizer._logerr("Stopping GPS GoodFix=" + BA.ObjectToString(_goodfix), "Priority");
        return "";
    }

    @Override
    public Object callSub(String sub, Object sender, Object[] args) throws Exception {
        // The caller is recorded as the current sender before dispatch. Only JOBDONE and
        // SENDMESSAGE are matched here; any other name returns SubNotFound.
        BA.senderHolder.set(sender);
        return BA.fastSubCompare(sub, "JOBDONE") ? _jobdone((httpjob) args[0])
                : BA.fastSubCompare(sub, "SENDMESSAGE") ? _sendmessage((String) args[0], (String) args[1], (String) args[2])
                : BA.SubDelegator.SubNotFound;
    }
}
