/*
 * Runs a JavaFX system-tray application that regularly posts invoice XML files from a sendxml
 * folder to a configured URL and records what happened to each. _appstart reads the settings from
 * mydata.ini into static fields, builds the tray icon and its menu, and starts timer1. Each tick
 * walks the folder, lets the sendevery rule decide which files are due, and awaits _sendinvoice
 * for each one, then posts at most one cancellation taken from the cancelinvoice file. State is
 * shared through static fields and through the tray icon itself: its image and tooltip show
 * progress, and the tooltip text is read back as the failure flag. A failure with
 * continueaftererror off disables the timer, and only the resume menu item turns it back on.
 */
package b4j.example;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.B4AException;
import anywheresoftware.b4a.objects.B4XViewWrapper;
import anywheresoftware.b4a.objects.Timer;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.objects.streams.File;
import anywheresoftware.b4j.objects.Form;
import anywheresoftware.b4j.objects.FxBA;
import anywheresoftware.b4j.objects.ImageViewWrapper;
import anywheresoftware.b4j.objects.JFX;
import anywheresoftware.b4j.objects.Shell;
import anywheresoftware.b4j.objects.SystemTrayWrapper;

import javafx.application.Application;
import javafx.stage.Screen;
import javafx.stage.Stage;

public class main extends Application {
	public static main mostCurrent = new main();
	/**
	 * Event dispatcher for this module; the static block below loads the handler table from this
	 * class, so events raised by name, such as appstart, reach the matching _-prefixed methods.
	 */
	public static BA ba = new FxBA("b4j.example", "b4j.example.main", null);
	static {
		ba.loadHtSubs(main.class);
		// The SHELL and CREATE events are raised here only when the dispatcher is a ShellBA;
		// otherwise nothing is raised.
		if (ba.getClass().getName().endsWith("ShellBA")) {
			ba.raiseEvent2(null, true, "SHELL", false);
			ba.raiseEvent2(null, true, "CREATE", true, "b4j.example.main", ba);
		}
	}
    /**
     * Guards initializeProcessGlobals so the globals are created once per process.
     */
    private static boolean processGlobalsRun;
	public static Common __c = null;
	public static JFX _fx = null;
	public static Form _mainform = null;
	/**
	 * Starts as the application folder and is replaced by the path setting when that is not blank;
	 * every sendxml, log and batch-file path is built from it.
	 */
	public static String _datafolder = "";
	public static Map _settingsmap = null;
	public static String _username = "";
	public static String _password = "";
	public static String _ikey = "";
	public static String _urlsend = "";
	/**
	 * Holds the cancelinvoice setting with "=" already appended, so a setting X and mark 42 give
	 * the URL X=42.
	 */
	public static String _urlcancel = "";
	public static Timer _timer1 = null;
	/**
	 * Timer period in milliseconds, read once from the intervalms setting.
	 */
	public static long _intervalms = 0L;
	/**
	 * Compared trimmed and lower-cased in timer1_tick against interval, month20, 3month20 and
	 * nextday; any other value sends every file at once.
	 */
	public static String _sendevery = "";
	/**
	 * Set to 1 while resending a file that is already listed in sent., so a successful resend does
	 * not add a second line there.
	 */
	public static int _again = 0;
	/**
	 * First line of the cancelinvoice file while a cancellation is in flight; reset to ""
	 * afterwards.
	 */
	public static String _markid = "";
	/**
	 * When false, any failed send or cancel disables timer1.
	 */
	public static boolean _continueaftererror = false;
	public static String _path = "";
	public static B4XViewWrapper.XUI _xui = null;
	public static SystemTrayWrapper _tray = null;
	public static SystemTrayWrapper.TrayIconWrapper _icon1 = null;
	/**
	 * Tray icon states: blue is ready, yellow is sending, green is the last success, red is the
	 * last failure.
	 */
	public static ImageViewWrapper.ImageWrapper _blueimage = null;
	public static ImageViewWrapper.ImageWrapper _redimage = null;
	public static ImageViewWrapper.ImageWrapper _yellowimage = null;
	public static ImageViewWrapper.ImageWrapper _greenimage = null;
	public static httputils2service _httputils2service = null;
	public static void main(String[] args) {
		launch(args);
	}
	public static Class<?> getObject() {
		return main.class;
	}
	@Override
	public void start(Stage stage) {

		try {
			// Set before any window is built, so the scene uses no LCD text smoothing.
			System.setProperty("prism.lcdtext", "false");
			FxBA.application = this;
			Common.setDensity(Screen.getPrimary().getDpi());
			Common.LogDebug("Program started.");
			// Has to run before _appstart, which calls Initialize on the tray, icon and timer
			// objects that _process_globals creates; without it those fields are still null.
			initializeProcessGlobals();
		    Form f = new Form();
			f.initWithStage(ba, stage, 340, 80); 
			ba.raiseEvent(null, "appstart", f, getParameters().getRaw().toArray(new String[0]));
		}
		catch (Throwable t) {
			// Any startup failure is printed and ends the process with status 1.
			BA.printException(t, true);
			System.exit(1);
		}
	}
	public static boolean _application_error(B4AException _error,String _stacktrace) throws Exception{
return anywheresoftware.b4a.keywords.Common.True;
}
/**
 * Opens errors.log in append mode on each call, so entries build up until the resume menu item
 * deletes the file.
 */
public static String  _appendlog(String _text) throws Exception{
File.TextWriterWrapper _w = null;
_w = new File.TextWriterWrapper();
_w.Initialize2(anywheresoftware.b4a.keywords.Common.File.OpenOutput(_datafolder,"errors.log",anywheresoftware.b4a.keywords.Common.True).getObject(),"UTF8");
// WriteLine adds its own line break after the CRLF, so each entry is followed by an empty line.
_w.WriteLine(_text+anywheresoftware.b4a.keywords.Common.CRLF);
_w.Close();
return "";
}
public static String  _appstart(Form _form1,String[] _args) throws Exception{
_mainform = _form1;
_mainform.setResizable(anywheresoftware.b4a.keywords.Common.False);
_mainform.getRootPane().LoadLayout(ba,"1");
// The date format is also what DateParse in timer1_tick expects when it builds yyyy-MM-dd strings.
anywheresoftware.b4a.keywords.Common.DateTime.setTimeFormat("HH:mm:ss");
anywheresoftware.b4a.keywords.Common.DateTime.setDateFormat("yyyy-MM-dd");
_tray.Initialize();
_blueimage = _fx.LoadImage(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),"blue.png");
_redimage = _fx.LoadImage(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),"red.png");
_greenimage = _fx.LoadImage(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),"green.png");
_yellowimage = _fx.LoadImage(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),"yellow.png");
// These titles are matched text for text in _icon1_menuclick, so any wording change has to be made
// in both places.
_icon1.Initialize(ba,"icon1",_blueimage.getObject(),anywheresoftware.b4a.keywords.Common.ArrayToList(new String[]{"Περί...","Συνέχιση Αποστολής XML...","Αλλαγή Επιλογών","Δείτε τα τελευταία logs...","Έξοδος από SendInvoice"}));
_icon1.setToolTip("ACME SendInvoice - έτοιμο για χρήση.");
_tray.AddTrayIcon(_icon1);
// mydata.ini is always read from the application folder, even after the path setting moves the
// data folder.
_datafolder = anywheresoftware.b4a.keywords.Common.File.getDirApp();
_xui.SetDataFolder(_datafolder);
// A default settings file is copied from the assets on first run, so the read below normally finds
// one.
if (anywheresoftware.b4a.keywords.Common.Not(anywheresoftware.b4a.keywords.Common.File.Exists(_datafolder,"mydata.ini"))) { 
anywheresoftware.b4a.keywords.Common.File.Copy(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),"mydata.ini",_datafolder,"mydata.ini");
 };
if (anywheresoftware.b4a.keywords.Common.File.Exists(_datafolder,"mydata.ini")) { 
_settingsmap = anywheresoftware.b4a.keywords.Common.File.ReadMap(_datafolder,"mydata.ini");
_username = BA.ObjectToString(_settingsmap.Get("username"));
_password = BA.ObjectToString(_settingsmap.Get("password"));
_ikey = BA.ObjectToString(_settingsmap.Get("ikey"));
_urlsend = BA.ObjectToString(_settingsmap.Get("sendinvoice"));
_urlcancel = BA.ObjectToString(_settingsmap.Get("cancelinvoice"))+"=";
_intervalms = BA.ObjectToLongNumber(_settingsmap.Get("intervalms"));
_sendevery = BA.ObjectToString(_settingsmap.Get("sendevery"));
_continueaftererror = BA.ObjectToBoolean(_settingsmap.Get("continueaftererror"));
_path = BA.ObjectToString(_settingsmap.Get("path"));
//an empty path means the application folder is used as data folder
if ((_path.trim()).equals("")) { 
_path = _datafolder;
 }else {
// A non-blank path replaces the data folder, so sendxml, errors.log and balloon.bat are looked up
// under it from here on.
_datafolder = _path;
 };
 };
// Called again because the settings may have changed the data folder since the first call.
_xui.SetDataFolder(_datafolder);
if (anywheresoftware.b4a.keywords.Common.Not(anywheresoftware.b4a.keywords.Common.File.Exists(_datafolder,"balloon.bat"))) { 
anywheresoftware.b4a.keywords.Common.File.Copy(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),"balloon.bat",_datafolder,"balloon.bat");
 };
if (anywheresoftware.b4a.keywords.Common.Not(anywheresoftware.b4a.keywords.Common.File.Exists(_datafolder,"readme.txt"))) { 
anywheresoftware.b4a.keywords.Common.File.Copy(anywheresoftware.b4a.keywords.Common.File.getDirAssets(),"readme.txt",_datafolder,"readme.txt");
 };
// Settings are read only in this method, so edits to mydata.ini take effect on the next start.
_timer1.Initialize(ba,"timer1",_intervalms);
_timer1.setEnabled(anywheresoftware.b4a.keywords.Common.True);
return "";
}
/**
 * Returns the text between the first <tag> and the next </tag>; the +2 skips "<" and ">". For
 * "<a><code>12</code></a>" and tag code, indexOf is 3, the cut starts at 3+4+2=9 and yields "12".
 * A missing closing tag makes substring(0,-1) throw StringIndexOutOfBoundsException.
 */
public static String  _getelement(String _xmlresponse,String _tag) throws Exception{
String _x = "";
_x = _xmlresponse.substring(_xmlresponse.indexOf("<"+_tag+">")+_tag.length()+2);
return _x.substring(0,_x.indexOf("</"+_tag+">"));
}
/**
 * Handles the tray menu; the options and log items disable timer1 and leave it off, and the resume
 * item turns it back on.
 */
public static String  _icon1_menuclick(String _title) throws Exception{
Shell _shl = null;
// The index is the position of the title in this list, which differs from the menu order in
// _appstart: 0 exit, 1 options, 2 logs, 3 resume, 4 about.
switch (BA.switchObjectToInt(_title,"Έξοδος από SendInvoice","Αλλαγή Επιλογών","Δείτε τα τελευταία logs...","Συνέχιση Αποστολής XML...","Περί...")) {
case 0: {
anywheresoftware.b4a.keywords.Common.ExitApplication();
 break; }
case 1: {
_timer1.setEnabled(anywheresoftware.b4a.keywords.Common.False);
_shl = new Shell();
// Opens the settings file in the application folder, the same place _appstart reads it from.
_shl.Initialize("shl","notepad.exe",anywheresoftware.b4a.keywords.Common.ArrayToList(new String[]{anywheresoftware.b4a.keywords.Common.File.Combine(anywheresoftware.b4a.keywords.Common.File.getDirApp(),"mydata.ini")}));
// A timeout of -1 lets the editor run with no time limit.
_shl.Run(ba,-1L);
 break; }
case 2: {
_timer1.setEnabled(anywheresoftware.b4a.keywords.Common.False);
_shl = new Shell();
_shl.Initialize("shl","notepad.exe",anywheresoftware.b4a.keywords.Common.ArrayToList(new String[]{anywheresoftware.b4a.keywords.Common.File.Combine(_datafolder,"errors.log")}));
_shl.Run(ba,-1L);
 break; }
case 3: {
_xui.MsgboxAsync(ba,"Θα συνεχιστεί η αποστολή δεδομένων, αν υπήρχε πρόβλημα καλό θα είναι να έχει διορθωθεί...","ACME SendInvoice");
// Deleting the log is the reset step: the next error starts a fresh errors.log.
anywheresoftware.b4a.keywords.Common.File.Delete(_datafolder,"errors.log");
_icon1.SetImage(_blueimage.getObject());
_icon1.setToolTip("ACME SendInvoice - έτοιμο για χρήση.");
// Re-enabling here is the only way to restart sending after a failure has stopped the timer.
_timer1.setEnabled(anywheresoftware.b4a.keywords.Common.True);
 break; }
case 4: {
_mainform.setIcon(_blueimage.getObject());
_mainform.Show();
 break; }
}
;
return "";
}

public static void initializeProcessGlobals() {
             if (processGlobalsRun == false) {
				 // The flag is set before the calls, so a failure is rethrown once and the
				 // initialisation is not tried again.
				 processGlobalsRun = true;
				 try {
		
						main._process_globals();
httputils2service._process_globals();
 } catch (Exception e) {
			throw new RuntimeException(e);
		}
			}
		}public static String  _process_globals() throws Exception{
// Creates fresh, uninitialised wrappers; _appstart later calls Initialize on them.
_fx = new JFX();
_mainform = new Form();
_datafolder = "";
_settingsmap = new Map();
_username = "";
_password = "";
_ikey = "";
_urlsend = "";
_urlcancel = "";
_timer1 = new Timer();
_intervalms = 0L;
_sendevery = "";
_again = 0;
_markid = "";
_continueaftererror = anywheresoftware.b4a.keywords.Common.False;
_path = "";
_xui = new B4XViewWrapper.XUI();
_tray = new SystemTrayWrapper();
_icon1 = new SystemTrayWrapper.TrayIconWrapper();
_blueimage = new ImageViewWrapper.ImageWrapper();
_redimage = new ImageViewWrapper.ImageWrapper();
_yellowimage = new ImageViewWrapper.ImageWrapper();
_greenimage = new ImageViewWrapper.ImageWrapper();
return "";
}
/**
 * The resumable sub returns here at its first wait and is handed to the caller, which waits for its
 * "complete" event before it goes on.
 */
public static BA.ResumableSub _sendinvoice(String _xmlfile1) throws Exception{
// parent is null, but every parent._x read is a static field, which Java resolves without
// dereferencing the null.
ResumableSub_sendinvoice rsub = new ResumableSub_sendinvoice(null,_xmlfile1);
rsub.resume(ba, null);
return rsub;
}
/**
 * Coroutine for one file: the local fields keep its values across the wait for the HTTP job, and
 * state says where resume continues.
 */
public static class ResumableSub_sendinvoice extends BA.ResumableSub {
public ResumableSub_sendinvoice(b4j.example.main parent,String _xmlfile1) {
this.parent = parent;
this._xmlfile1 = _xmlfile1;
}
b4j.example.main parent;
String _xmlfile1;
String _xmlfile = "";
File.TextReaderWrapper _tr = null;
b4j.example.httpjob _j = null;
File.TextWriterWrapper _tw = null;
String _xmlresponse = "";

/**
 * Each case sets the next state and breaks out of the switch so the while loop runs that state
 * next; a WaitFor followed by return suspends, and the dispatcher calls resume again later with
 * the event arguments in result.
 */
@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(ba, this);
return;

case 0:
this.state = 1;
_xmlfile = _xmlfile1.replace(".xml","");
if (true) break;

case 1:
//"sent." lists the invoices that were already submitted
this.state = 16;
if (anywheresoftware.b4a.keywords.Common.File.Exists(parent._datafolder+"\\sendxml","sent.")) { 
this.state = 3;
}if (true) break;

case 3:
this.state = 4;
_tr = new File.TextReaderWrapper();
_tr.Initialize2(anywheresoftware.b4a.keywords.Common.File.OpenInput(parent._datafolder+"\\sendxml","sent.").getObject(),"UTF8");
// again is cleared only when sent. exists.
parent._again = 0;
 if (true) break;

case 4:
this.state = 15;
// Membership is a whole-line test: the base name followed by "|".
if ((anywheresoftware.b4a.keywords.Common.CRLF+_tr.ReadAll()).contains(anywheresoftware.b4a.keywords.Common.CRLF+_xmlfile+"|")) { 
this.state = 6;
}else {
this.state = 14;
}if (true) break;

case 6:
this.state = 7;
 if (true) break;

case 7:
this.state = 12;
// A listed name whose .sent file is gone is sent again; if .sent exists the file counts as done
// and is skipped.
if (anywheresoftware.b4a.keywords.Common.File.Exists(parent._datafolder+"\\sendxml",_xmlfile+".sent")==anywheresoftware.b4a.keywords.Common.False) { 
this.state = 9;
}else {
this.state = 11;
}if (true) break;

case 9:
this.state = 12;
_tr.Close();
_shownotification(_xmlfile+" - έγινε Επαναυποβολή !!!",_xmlfile+" - έγινε Επαναυποβολή !!!","Error");
_appendlog(anywheresoftware.b4a.keywords.Common.DateTime.Date(anywheresoftware.b4a.keywords.Common.DateTime.getNow())+" - "+anywheresoftware.b4a.keywords.Common.DateTime.Time(anywheresoftware.b4a.keywords.Common.DateTime.getNow()));
_appendlog("---------------------------------------------------------------");
_appendlog(_xmlfile+" - έγινε Επαναυποβολή !!!");
_appendlog("---------------------------------------------------------------");
parent._again = 1;
 if (true) break;

case 11:
this.state = 12;
_tr.Close();
// Already sent: completes at once with nothing posted, so the waiting tick moves on to the next
// file.
anywheresoftware.b4a.keywords.Common.ReturnFromResumableSub(ba, this);
if (true) return ;
 if (true) break;

case 12:
this.state = 15;
;
 if (true) break;

case 14:
this.state = 15;
// Not listed yet, so it goes on to a first send.
anywheresoftware.b4a.keywords.Common.Log(_xmlfile);
_tr.Close();
 if (true) break;

case 15:
this.state = 16;
;
 if (true) break;

case 16:
this.state = 17;
_j = new b4j.example.httpjob();
_j._initialize(ba,"job1",main.getObject());
_tr = new File.TextReaderWrapper();
// The invoice file is read as ISO-8859-7 text and posted as a string.
_tr.Initialize2(anywheresoftware.b4a.keywords.Common.File.OpenInput(parent._datafolder+"\\sendxml",_xmlfile+".xml").getObject(),"ISO-8859-7");
_j._poststring(parent._urlsend,_tr.ReadAll());
_tr.Close();
_j._getrequest().SetHeader("aade-user-id",parent._username);
_j._getrequest().SetHeader("ocp-apim-subscription-key",parent._ikey);
// Suspends until the job raises jobdone; resume then enters state 45 with the finished job in
// result[0].
anywheresoftware.b4a.keywords.Common.WaitFor("jobdone", ba, this, _j);
this.state = 45;
return;
case 45:
this.state = 17;
_j = (b4j.example.httpjob) result[0];
;
if (true) break;

case 17:
this.state = 44;
if (_j._success) { 
this.state = 19;
}else {
this.state = 37;
}if (true) break;

case 19:
this.state = 20;
anywheresoftware.b4a.keywords.Common.Log(_j._getstring());
_tw = new File.TextWriterWrapper();
// Overwrites any earlier response for this file; the error branch reads it back from disk.
_tw.Initialize2(anywheresoftware.b4a.keywords.Common.File.OpenOutput(parent._datafolder+"\\sendxml",_xmlfile+".xmlresponse",anywheresoftware.b4a.keywords.Common.False).getObject(),"UTF8");
_tw.Write(_j._getstring());
_tw.Close();
if (true) break;

case 20:
this.state = 35;
// Success is a plain substring test on the raw response.
if (_j._getstring().contains("<statusCode>Success</statusCode>")) { 
this.state = 22;
}else {
this.state = 28;
}if (true) break;

case 22:
this.state = 23;
anywheresoftware.b4a.keywords.Common.Log("All good!");
 if (true) break;

case 23:
this.state = 26;
// A resend (again = 1) is already listed, so only the first successful send appends to sent.
if (parent._again==0) { 
this.state = 25;
}if (true) break;

case 25:
this.state = 26;
_tw = new File.TextWriterWrapper();
_tw.Initialize2(anywheresoftware.b4a.keywords.Common.File.OpenOutput(parent._datafolder+"\\sendxml","sent.",anywheresoftware.b4a.keywords.Common.True).getObject(),"UTF8");
_tw.WriteLine(_xmlfile+"|");
_tw.Close();
 if (true) break;

case 26:
this.state = 35;
;
_tw.Initialize2(anywheresoftware.b4a.keywords.Common.File.OpenOutput(parent._datafolder+"\\sendxml",_xmlfile+".sent",anywheresoftware.b4a.keywords.Common.True).getObject(),"UTF8");
_tw.WriteLine(_getelement(_j._getstring().trim(),"invoiceMark"));
_tw.Close();
parent._icon1.SetImage(parent._greenimage.getObject());
parent._icon1.setToolTip("Απεστάλει Παραστατικό XML κανονικά με αριθμό "+_getelement(_j._getstring().trim(),"invoiceMark")+"...");
 if (true) break;

case 28:
this.state = 29;
// Reads the response back from the file written in state 19 and takes message, statusCode and code
// from it; a response without these tags makes _getelement throw.
_xmlresponse = anywheresoftware.b4a.keywords.Common.File.ReadString(parent._datafolder+"\\sendxml",_xmlfile+".xmlresponse");
_appendlog(anywheresoftware.b4a.keywords.Common.DateTime.Date(anywheresoftware.b4a.keywords.Common.DateTime.getNow())+" - "+anywheresoftware.b4a.keywords.Common.DateTime.Time(anywheresoftware.b4a.keywords.Common.DateTime.getNow()));
_appendlog("---------------------------------------------------------------");
String _message = _getelement(_xmlresponse,"message");
// Math.min keeps short messages intact; a 12-character message is logged whole and a 50-character
// one is cut to 30, each followed by "...".
_appendlog(_xmlfile+anywheresoftware.b4a.keywords.Common.CRLF+"Δεν αποστάλθηκε στο MYDATA, λόγος: "+_getelement(_xmlresponse,"statusCode")+anywheresoftware.b4a.keywords.Common.CRLF+"Μήνυμα: "+_message.substring(0,Math.min(30,_message.length()))+"..."+anywheresoftware.b4a.keywords.Common.CRLF+"Κωδικός Λάθους: "+_getelement(_xmlresponse,"code"));
_appendlog("---------------------------------------------------------------");
_shownotification(_getelement(_xmlresponse,"statusCode"),_xmlfile+" - Δεν αποστάλθηκε στο MYDATA","Error");
parent._icon1.SetImage(parent._redimage.getObject());
parent._icon1.setToolTip("Προσοχή δεν Απεστάλει Παραστατικό XML...");
anywheresoftware.b4a.keywords.Common.Log("Need to search it!!!");
if (true) break;

case 29:
this.state = 34;
// With continueaftererror off the timer is stopped, and the tick that called this sub also sees
// the red tooltip and stops its loop.
if (parent._continueaftererror==anywheresoftware.b4a.keywords.Common.False) { 
this.state = 31;
}if (true) break;

case 31:
this.state = 34;
parent._timer1.setEnabled(anywheresoftware.b4a.keywords.Common.False);
 if (true) break;

case 34:
this.state = 35;
;
 if (true) break;

case 35:
this.state = 44;
;
 if (true) break;

case 37:
this.state = 38;
_appendlog(anywheresoftware.b4a.keywords.Common.DateTime.Date(anywheresoftware.b4a.keywords.Common.DateTime.getNow())+" - "+anywheresoftware.b4a.keywords.Common.DateTime.Time(anywheresoftware.b4a.keywords.Common.DateTime.getNow()));
_appendlog("---------------------------------------------------------------");
// Any unsuccessful job, whatever its cause, is logged and shown with the same user/key message.
_appendlog(_xmlfile+anywheresoftware.b4a.keywords.Common.CRLF+"Δεν αποστάλθηκε στο MYDATA, λόγος: Λάθος όνομα χρήστη/κωδικός/secretkey...");
_appendlog("---------------------------------------------------------------");
parent._icon1.SetImage(parent._redimage.getObject());
parent._icon1.setToolTip("Λάθος όνομα χρήστη/κωδικός/secretkey...");
if (true) break;

case 38:
this.state = 43;
if (parent._continueaftererror==anywheresoftware.b4a.keywords.Common.False) { 
this.state = 40;
}if (true) break;

case 40:
this.state = 43;
parent._timer1.setEnabled(anywheresoftware.b4a.keywords.Common.False);
 if (true) break;

case 43:
this.state = 44;
;
 if (true) break;

case 44:
// Leaving through state -1 calls ReturnFromResumableSub, which raises the complete event the tick
// is waiting for.
this.state = -1;
;
 if (true) break;
}
}
}
}
/**
 * Its results go to the WaitFor calls waiting on jobdone with the job as sender.
 */
public static void _jobdone(b4j.example.httpjob _job) throws Exception{
}
/**
 * Removes the characters " & | < > ^ % CR and LF before the text goes onto a cmd.exe command line;
 * null becomes "". For example, A&B "x" becomes AB x.
 */
private static String _cmdargument(String _text) {
if (_text == null) {
return "";
}
return _text.replaceAll("[\"&|<>^%\\r\\n]", "");
}
public static void _shownotification(String _body,String _title,String _info) throws Exception{
// The result is not returned, so callers go on at once while the batch file runs.
ResumableSub_ShowNotification rsub = new ResumableSub_ShowNotification(null,_body,_title,_info);
rsub.resume(ba, null);
}
public static class ResumableSub_ShowNotification extends BA.ResumableSub {
public ResumableSub_ShowNotification(b4j.example.main parent,String _body,String _title,String _info) {
this.parent = parent;
this._body = _body;
this._title = _title;
this._info = _info;
}
b4j.example.main parent;
String _body;
String _title;
String _info;
Shell _shl = null;
boolean _success = false;
int _exitcode = 0;
String _stdout = "";
String _stderr = "";

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
return;

case 0:
this.state = -1;
//balloon.bat shows the tray balloon with the given texts
_shl = new Shell();
// The batch file receives body, info and title in that order, which is not the order of the
// parameters.
_shl.Initialize("shl","cmd.exe",anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{"/c",anywheresoftware.b4a.keywords.Common.File.Combine(parent._datafolder,"balloon.bat"),_cmdargument(_body),_cmdargument(_info),_cmdargument(_title)}));
// The shell process gets a 10000 ms timeout.
_shl.Run(ba,10000L);
anywheresoftware.b4a.keywords.Common.WaitFor("shl_processcompleted", ba, this, null);
this.state = 1;
return;
case 1:
this.state = -1;
// The processcompleted arguments arrive in order: success, exit code, stdout, stderr.
_success = (Boolean) result[0];
_exitcode = (Integer) result[1];
_stdout = (String) result[2];
_stderr = (String) result[3];
;
anywheresoftware.b4a.keywords.Common.Log(BA.ObjectToString(_success));
if (true) break;
}
}
}
}
public static void _shl_processcompleted(boolean _success,int _exitcode,String _stdout,String _stderr) throws Exception{
}
/**
 * Starts the coroutine that processes one round of the sendxml folder.
 */
public static void _timer1_tick() throws Exception{
ResumableSub_timer1_tick rsub = new ResumableSub_timer1_tick(null);
rsub.resume(ba, null);
}
public static class ResumableSub_timer1_tick extends BA.ResumableSub {
public ResumableSub_timer1_tick(b4j.example.main parent) {
this.parent = parent;
}
b4j.example.main parent;
List _filelist = null;
int _k = 0;
String _whatfile = "";
long _d = 0L;
long _d2 = 0L;
File.TextReaderWrapper _tr3 = null;
b4j.example.httpjob _j2 = null;
int step4;
int limit4;

@Override
public void resume(BA ba, Object[] result) throws Exception{

    while (true) {
        switch (state) {
            case -1:
return;

case 0:
this.state = 1;
// Disabled first so no new tick starts while this one waits on sends; state 63 re-enables it only
// when the round finishes without a stop.
parent._timer1.setEnabled(anywheresoftware.b4a.keywords.Common.False);
_filelist = anywheresoftware.b4a.keywords.Common.File.ListFiles(parent._datafolder+"\\sendxml");
anywheresoftware.b4a.keywords.Common.Log("check");
if (true) break;

case 1:
this.state = 44;
step4 = 1;
// The loop runs k from 0 to size-1; an empty folder gives a limit of -1, so state 64 goes straight
// to state 44.
limit4 = _filelist.getSize()-1;
_k = 0;
this.state = 64;
if (true) break;

case 3:
this.state = 4;
// Each iteration sets the sending tooltip, so the check in state 39 only sees a failure from this
// file's send.
parent._icon1.SetImage(parent._yellowimage.getObject());
parent._icon1.setToolTip("Προσπάθεια Αποστολής XML στοιχείων...");
_whatfile = BA.ObjectToString(_filelist.Get(_k));
if (true) break;

case 4:
this.state = 43;
// Only .xml files are sent; any other file falls through to the loop increment.
if (_whatfile.endsWith(".xml")) { 
this.state = 6;
}if (true) break;

case 6:
this.state = 7;
// The file's last-modified time is the reference point for the month20, 3month20 and nextday
// rules.
_d = anywheresoftware.b4a.keywords.Common.File.LastModified(parent._datafolder+"\\sendxml",_whatfile);
if (true) break;

case 7:
//the "sendevery" setting decides when a file is due for sending
this.state = 39;
// switchObjectToInt gives the index of the matching string, or -1 for no match, which leads to the
// default branch.
switch (BA.switchObjectToInt(parent._sendevery.trim().toLowerCase(),"interval","month20","3month20","nextday")) {
case 0:
this.state = 9;
break;
case 1:
this.state = 11;
break;
case 2:
this.state = 17;
break;
case 3:
this.state = 32;
break;
default:
this.state = 38;
break;
}
;
 if (true) break;

case 9:
this.state = 39;
// Each send is awaited through its complete event, so files are sent one at a time; resume then
// reaches state 39 through the state set above.
anywheresoftware.b4a.keywords.Common.WaitFor("complete", ba, this, _sendinvoice(_whatfile));
if (true) return ;
 if (true) break;

case 11:
this.state = 12;
// Builds the first day of the file's month from its year and month using the yyyy-MM-dd format set
// in _appstart.
_d2 = anywheresoftware.b4a.keywords.Common.DateTime.DateParse(BA.NumberToString(anywheresoftware.b4a.keywords.Common.DateTime.GetYear(_d))+"-"+BA.NumberToString(anywheresoftware.b4a.keywords.Common.DateTime.GetMonth(_d))+"-01");
 if (true) break;

case 12:
this.state = 15;
// The long literal keeps 45 days as 3,888,000,000 ms from overflowing int; a file from any month
// becomes due about the middle of the next month.
if (_d2+(86400000L*45L)<anywheresoftware.b4a.keywords.Common.DateTime.getNow()) { 
this.state = 14;
}if (true) break;

case 14:
this.state = 15;
anywheresoftware.b4a.keywords.Common.WaitFor("complete", ba, this, _sendinvoice(_whatfile));
if (true) return ;
 if (true) break;

case 15:
this.state = 39;
;
 if (true) break;

case 17:
this.state = 18;
_d2 = 0L;
 if (true) break;

case 18:
this.state = 27;
// GetMonth returns 1 to 12, mapped to indexes 0 to 11; each quarter is due on the 15th of the
// month after it ends, for example months 1 to 3 on the 15th of April of the same year.
switch (BA.switchObjectToInt(anywheresoftware.b4a.keywords.Common.DateTime.GetMonth(_d),1,2,3,4,5,6,7,8,9,10,11,12)) {
case 0: 
case 1: 
case 2:
this.state = 20;
break;
case 3: 
case 4: 
case 5:
this.state = 22;
break;
case 6: 
case 7: 
case 8:
this.state = 24;
break;
case 9: 
case 10: 
case 11:
this.state = 26;
break;
}
;
 if (true) break;

case 20:
this.state = 27;
_d2 = anywheresoftware.b4a.keywords.Common.DateTime.DateParse(BA.NumberToString(anywheresoftware.b4a.keywords.Common.DateTime.GetYear(_d))+"-04-15");
 if (true) break;

case 22:
this.state = 27;
_d2 = anywheresoftware.b4a.keywords.Common.DateTime.DateParse(BA.NumberToString(anywheresoftware.b4a.keywords.Common.DateTime.GetYear(_d))+"-07-15");
 if (true) break;

case 24:
this.state = 27;
_d2 = anywheresoftware.b4a.keywords.Common.DateTime.DateParse(BA.NumberToString(anywheresoftware.b4a.keywords.Common.DateTime.GetYear(_d))+"-10-15");
 if (true) break;

case 26:
this.state = 27;
// The last quarter rolls into January of the next year.
_d2 = anywheresoftware.b4a.keywords.Common.DateTime.DateParse(BA.NumberToString(anywheresoftware.b4a.keywords.Common.DateTime.GetYear(_d)+1)+"-01-15");
 if (true) break;

case 27:
this.state = 30;
if (_d2<anywheresoftware.b4a.keywords.Common.DateTime.getNow()) { 
this.state = 29;
}if (true) break;

case 29:
this.state = 30;
anywheresoftware.b4a.keywords.Common.WaitFor("complete", ba, this, _sendinvoice(_whatfile));
if (true) return ;
 if (true) break;

case 30:
this.state = 39;
;
 if (true) break;

case 32:
this.state = 33;
if (true) break;

case 33:
this.state = 36;
// Due once a full day (86,400,000 ms) has passed since the file was last modified.
if (_d+86400000L<anywheresoftware.b4a.keywords.Common.DateTime.getNow()) { 
this.state = 35;
}if (true) break;

case 35:
this.state = 36;
anywheresoftware.b4a.keywords.Common.WaitFor("complete", ba, this, _sendinvoice(_whatfile));
if (true) return ;
 if (true) break;

case 36:
this.state = 39;
;
 if (true) break;

case 38:
this.state = 39;
// An unknown sendevery value sends the file without any date check.
anywheresoftware.b4a.keywords.Common.WaitFor("complete", ba, this, _sendinvoice(_whatfile));
if (true) return ;
 if (true) break;

case 39:
this.state = 42;
// The failure tooltips double as the error flag. Their texts must stay identical to the ones set
// in sendinvoice, or a failed send no longer stops the run.
if ((parent._icon1.getToolTip().equals("Προσοχή δεν Απεστάλει Παραστατικό XML...") || parent._icon1.getToolTip().equals("Λάθος όνομα χρήστη/κωδικός/secretkey...")) && parent._continueaftererror==anywheresoftware.b4a.keywords.Common.False) { 
this.state = 41;
}if (true) break;

case 41:
//stop the loop over the files
this.state = 42;
parent._timer1.setEnabled(anywheresoftware.b4a.keywords.Common.False);
this.state = 44;
if (true) break;

case 42:
this.state = 43;
;
 if (true) break;

case 43:
this.state = 65;
;
 if (true) break;

case 44:
this.state = 47;
// Repeats the failure test after the loop, so a stopped round skips the cancellation step.
if ((parent._icon1.getToolTip().equals("Προσοχή δεν Απεστάλει Παραστατικό XML...") || parent._icon1.getToolTip().equals("Λάθος όνομα χρήστη/κωδικός/secretkey...")) && parent._continueaftererror==anywheresoftware.b4a.keywords.Common.False) { 
this.state = 46;
}if (true) break;

case 46:
this.state = 47;
parent._timer1.setEnabled(anywheresoftware.b4a.keywords.Common.False);
// Returns with the timer still disabled; only the resume menu item restarts it.
if (true) return ;

case 47:
this.state = 60;
// A cancelinvoice file in sendxml holds the mark to cancel; it is handled after the invoice loop
// in each round.
if (anywheresoftware.b4a.keywords.Common.File.Exists(parent._datafolder+"\\sendxml","cancelinvoice")) { 
this.state = 49;
}if (true) break;

case 49:
this.state = 50;
parent._icon1.SetImage(parent._yellowimage.getObject());
parent._icon1.setToolTip("Προσπάθεια Αποστολής Ακυρωτικών XML στοιχείων...");
_tr3 = new File.TextReaderWrapper();
_tr3.Initialize2(anywheresoftware.b4a.keywords.Common.File.OpenInput(parent._datafolder+"\\sendxml","cancelinvoice").getObject(),"UTF8");
_j2 = new b4j.example.httpjob();
_j2._initialize(ba,"job2",main.getObject());
// Only the first line is read, and a successful cancel deletes the whole file, any further lines
// included.
parent._markid = _tr3.ReadLine();
anywheresoftware.b4a.keywords.Common.Log(parent._urlcancel+parent._markid);
// The mark goes both into the URL after the "=" and into the request body.
_j2._poststring(parent._urlcancel+parent._markid,parent._markid);
_j2._getrequest().SetHeader("aade-user-id",parent._username);
_j2._getrequest().SetHeader("ocp-apim-subscription-key",parent._ikey);
anywheresoftware.b4a.keywords.Common.WaitFor("jobdone", ba, this, _j2);
// State 66 copies the finished job from result[0] and moves on to state 50.
this.state = 66;
return;

case 50:
this.state = 59;
if (_j2._success) { 
this.state = 52;
}else {
this.state = 54;
}if (true) break;

case 52:
this.state = 59;
anywheresoftware.b4a.keywords.Common.Log(_j2._getstring());
_tr3.Close();
// Deleting the file marks the cancellation as done, so the next round does not post it again.
anywheresoftware.b4a.keywords.Common.File.Delete(parent._datafolder+"\\sendxml","cancelinvoice");
parent._icon1.SetImage(parent._greenimage.getObject());
parent._icon1.setToolTip("Όλα καλά με την Αποστολή Ακυρωτικού XML - "+parent._markid+"...");
 if (true) break;

case 54:
this.state = 55;
_appendlog(anywheresoftware.b4a.keywords.Common.DateTime.Date(anywheresoftware.b4a.keywords.Common.DateTime.getNow())+" - "+anywheresoftware.b4a.keywords.Common.DateTime.Time(anywheresoftware.b4a.keywords.Common.DateTime.getNow()));
_appendlog("---------------------------------------------------------------");
_appendlog(parent._markid+anywheresoftware.b4a.keywords.Common.CRLF+"δεν ακυρώθηκε...");
_appendlog("---------------------------------------------------------------");
parent._icon1.SetImage(parent._redimage.getObject());
parent._icon1.setToolTip("Πρόβλημα στην Αποστολή Ακυρωτικού XML - "+parent._markid+"...");
if (true) break;

case 55:
this.state = 58;
if (parent._continueaftererror==anywheresoftware.b4a.keywords.Common.False) { 
this.state = 57;
}if (true) break;

case 57:
this.state = 58;
// Closes the reader and clears the mark here because this branch returns before state 59 does so.
parent._timer1.setEnabled(anywheresoftware.b4a.keywords.Common.False);
_tr3.Close();
parent._markid = "";
if (true) return ;

case 58:
this.state = 59;
;
 if (true) break;

case 59:
this.state = 60;
;
_tr3.Close();
parent._markid = "";
 if (true) break;

case 60:
this.state = 63;
// The sending tooltip is still present only when nothing in this round changed it, for example
// when no file was due, so the icon goes back to ready.
if (parent._icon1.getToolTip().equals("Προσπάθεια Αποστολής XML στοιχείων...")) { 
this.state = 62;
}if (true) break;

case 62:
this.state = 63;
parent._icon1.SetImage(parent._blueimage.getObject());
parent._icon1.setToolTip("ACME SendInvoice - έτοιμο για χρήση.");
 if (true) break;

case 63:
this.state = -1;
;
// Turns the timer back on only after a round that finished without a stop.
parent._timer1.setEnabled(anywheresoftware.b4a.keywords.Common.True);
if (true) break;
case 64:
this.state = 44;
// Loop test for the file index; step4 is always 1 here, so only the first half applies.
if ((step4 > 0 && _k <= limit4) || (step4 < 0 && _k >= limit4)) this.state = 3;
if (true) break;
case 65:
this.state = 64;
_k = _k + step4;
if (true) break;
case 66:
this.state = 50;
// The finished cancellation job, handed back by the jobdone event.
_j2 = (b4j.example.httpjob) result[0];
;
if (true) break;
}
}
}
}
}
