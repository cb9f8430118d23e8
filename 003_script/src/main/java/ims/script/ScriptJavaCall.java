package ims.script;

import cms.server.content.RequestContent;
import cms.server.objects.WebHashtable;
import cms.server.objects.WebUserAdmin;
import cms.util.DebugMessage;
import cms.util.SystemClock;
import cms.util.Utility;

import ims.capp.util.RES;
import ims.engine.IMSEngine;
import ims.engine.IMSQuestionaireStorage;
import ims.engine.IMSXmlQuestionaireStorage;
import ims.engine.RandItem;
import ims.engine.ScreenNavigation;
import ims.interview.InterviewedStatusStorage;
import ims.objects.AddressQuestion;
import ims.objects.WebConjointIdObject;
import ims.objects.WebImgMatchQuestion;
import ims.objects.WebImgMultipleQuestion;
import ims.objects.WebImgSingleQuestion;
import ims.objects.WebItem;
import ims.objects.WebItemIndependentPage;
import ims.objects.WebMatchQuestion;
import ims.objects.WebMultiSubQuestion;
import ims.objects.WebMultipleQuestion;
import ims.objects.WebNumberQuestion;
import ims.objects.WebNumberSubQuestion;
import ims.objects.WebProgressQuestion;
import ims.objects.WebProject;
import ims.objects.WebQuestion;
import ims.objects.WebSingleQuestion;
import ims.objects.WebSortQuestion;
import ims.objects.WebTextQuestion;
import ims.objects.WebTextSubQuestion;
import ims.structs.IMSAddress;
import ims.structs.IMSAnswer;
import ims.structs.IMSItem;
import ims.structs.IMSQuestion;
import ims.structs.Terminal;
import ims.win.WinToolkit;
import ims.xmlps.structs.XMLFolder;
import ims.xmlps.structs.XMLItem;
import ims.xmlps.structs.XMLLoop;
import ims.xmlps.structs.XMLLoopElem;
import ims.xmlps.structs.XMLScreenQuestion;
import ims.xmlps.structs.XMLVirtItem;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

import org.apache.regexp.RE;

public abstract class ScriptJavaCall implements ScriptJavaCallInterface {
	/** HTTP and Session content */
	protected RequestContent rq=null;
	/** current item and question */
	protected WebItem item=null;
	protected WebQuestion question=null;
	
	protected IMSEngine engine=null;
	protected IMSQuestionaireStorage iqs = null;

	private Hashtable qByInner = new Hashtable();
	private Hashtable wqByInner = new Hashtable();

	private IsAnswerImpl isAnswerImpl=new IsAnswerImpl(this);
	private RandomImpl randomImpl=new RandomImpl(this);
	protected OrderImpl orderImpl=new OrderImpl(this);
	private RotateImpl rotateImpl=new RotateImpl(this);
	private SortImpl sortImpl=new SortImpl(this);
	private SetImpl setImpl=null;
	private ExclImpl exclImpl=new ExclImpl(this);
	
	/** type of script */
	protected static final int target = 0;
	/**
	 * Phase values kept in scriptType: target for unconditional, completed for before, interrupted
	 * for after.
	 */
	protected static final int completed = 1;
	protected static final int interrupted = 2;
	protected static final int progress = 3;
	protected static final int appointment = 4;
	protected static final int remain = 5;
	protected static final int filter = 6;

	/**
	 * Is this object virtual??
	 */
	protected boolean virtual = false;

	/**
	 * Listener notified about executed script methods
	 */
	private ScriptListener sl;
	
	public boolean isVirtual() {
		return virtual;
	}

	public void setVirtual(boolean virtual) {
		this.virtual = virtual;
	}

	private String clientScript = "";
	
	/**
	 * Current script type. 0 for unconditional execution, 1 for before,
	 * 2 for after and -1 for nothing
	 */
	private int scriptType = -1;
	public int getScriptType() { 
		return scriptType; 
	}
	/**
	 * True only while executeScriptAfter() is running. That phase sets scriptType to interrupted
	 * (2). In every other phase, navigation and set() are limited to the current question and
	 * screen.
	 */
	public boolean isAfter() {
		if(getScriptType() == interrupted) return true; else return false;
	}
	
	/**
	 * Constructor, which prepares values which must be available in 
	 * script language.
	 * 
	 */
	public ScriptJavaCall() {}
	/**
	 * Sets up item and question so that member methods can read them before any execute call. Only
	 * the project id comes from iqs.
	 */
	public ScriptJavaCall(RequestContent rq, IMSQuestionaireStorage iqs) {
		this.rq = rq;
		this.item = new WebItemIndependentPage();
		this.item.getItem().projectId = iqs.getProject().getProject().id;
		
		this.question = new WebSingleQuestion();
		this.iqs = iqs;
	}
	
	/**
	 * Appends script to attribute clientScript and stores it as variable _client_script.
	 * Null resets the attribute.
	 * 
	 * @param script code
	 */
	protected void setClientScript(String script) {
		// Null clears the text. Anything else is appended after a CRLF, and the whole text is
		// published as _client_script.
		if (script == null) clientScript = "";
		else clientScript+="\r\n"+script;
		GlobalsImpl.putVar(rq,question, "_client_script", clientScript);
	}

	/**
	 * Add Script listener
	 *
	 */
	protected void addScriptListener(ScriptListener scriptListener) {
		// Only one listener is kept, and adding another replaces it. Every helper checks for null
		// before reporting to it.
		this.sl=scriptListener;
	}

	/**
	 * Remove Script listener
	 *
	 */
	protected void remScriptListener() {
		this.sl=null;
	}
	
	public RequestContent getRq() {
		return rq;
	}
	public IMSEngine getEngine() {
		return engine;
	}
	public WebItem getItem() {
		return item;
	}
	public WebQuestion getQuestion() {
		return question;
	}
	
	/** 
	 * setup of globals and execution of unconditional job
	 * @param rq request footprint
	 * @param item location
	 * @param question location
	 * @param iqs backup location
	 * @throws ScriptRunException
	 * @throws ScriptGoException
	 */
	public void executeScriptUncond(RequestContent rq, WebItem item, WebQuestion question, IMSQuestionaireStorage iqs) throws ScriptRunException, ScriptGoException {
		this.rq = rq;
		this.item = item;
		this.question = question;
		this.iqs = iqs;

		// Unconditional runs with type target (0). Until the finally block sets -1 again,
		// isAfter() is false, so set(), goToTest() and the others are limited to the current
		// question and screen.
		scriptType = target; // set type
		long t1 = SystemClock.currentTimeMillis();
		try {
			engine = rq.getCore().getIMSEngine();
			this.setImpl = new SetImpl(rq,iqs, engine);
			
			// set loop variables
			DebugMessage.println("UNCONDITIONAL FOR QUESTION \"" + question.getQuestion().innerId+"\"",1);
			// Loop variables are published before clearStore and before the script runs, so script
			// code can read them. Only virtual loop items carry them; other items skip this.
			if (item.getItem() instanceof XMLVirtItem) {
				XMLVirtItem vi = (XMLVirtItem) item.getItem();
				HashMap lv = vi.getLoopVars(rq.getQuestionaireLang());
				Iterator itr = lv.keySet().iterator();
				while(itr.hasNext()) {
					String key = (String)itr.next();
					String val = (String)lv.get(key);
					GlobalsImpl.putVar(rq,question, key, val);
				}
			}
			// Store reset has to come before setAddress(), because setAddress() writes answers
			// through set(), which uses setImpl.
			setImpl.clearStore(question);
			
			// reset client script
			setClientScript(null);
			
			// fill interviewed address
			setAddress();
			
			executeUncond();
			
			// Order calls collected while the script ran are applied here, all at once. A break
			// skips this line, so order() calls made before goToEnd() and the like are not
			// finalized.
			orderImpl.finalizeOrder();
		} // break ends script
		catch (ScriptBreakException be) {
			return;
		}
		// reset state
		finally {
			this.scriptType = -1; // reset type
			// Runs on normal end, on break and on error alike, so the answer store is always
			// written back to the request.
			setImpl.setStoreRQ(question);
			DebugMessage.println("durration="+(SystemClock.currentTimeMillis()-t1),1);
		}
	}

	public String getPath() {
		return engine.getEngine().getRealPath (iqs.getProject().getProject().getStoreFolder(rq.getSite().isOnline()));
	}
		
	/**
	 * Fills answer of address question from interviewed contact address
	 * @throws ScriptRunException
	 */
	private void setAddress() throws ScriptRunException {
		IMSAddress interviewed = null;
		if(rq.getContent("interviewedId") instanceof IMSAddress) {
			interviewed = (IMSAddress)rq.getContent("interviewedId");
			if(question instanceof AddressQuestion) {
				int fieldIdx = ((AddressQuestion)question).getAddressFieldIdx();
				// Only field indexes 0 to 49 are read. A blank or missing value leaves the answer
				// untouched.
				String value = (fieldIdx>=0 && fieldIdx<50)?
						interviewed.getFieldAsStr(fieldIdx):null;
				if(value!=null && !value.trim().equals("")) {
					DebugMessage.println("Setting "+question.getQuestion().innerId+" to '"+value+"'",1);
					// Multiple-answer questions get the comma-separated codes one by one. "1, 3"
					// gives {"1","3"}.
					if(question instanceof WebMultipleQuestion) {
						Vector values = Utility.extractValuesWithTrim(value, ",");
						this.set((String[])values.toArray(new String[0]),null);
					}
					else
						this.set(new String[] {value},null);
				}
			}
		}
	}

	/** 
	 * setup of globals and execution of before job
	 * @param rq footprint
	 * @param item where script should be executed
	 */
	public void executeScriptBefore(RequestContent rq, WebItem item, WebQuestion question, IMSQuestionaireStorage iqs) throws ScriptRunException, ScriptGoException {
		this.rq = rq;
		this.item = item;
		this.question = question;
		this.iqs = iqs;

		scriptType = completed; // set type
		long t1 = SystemClock.currentTimeMillis();
		try {
			engine = rq.getCore().getIMSEngine();
			this.setImpl = new SetImpl(rq,iqs, engine);
			
			// execute script
			DebugMessage.println("BEFORE FOR QUESTION \"" + question.getQuestion().innerId + "\"",1);
			// Unlike the unconditional phase, loop variables, the client script and the
			// interviewed address are not reset here.
			executeBefore();
			orderImpl.finalizeOrder();
		} // break ends script
		catch (ScriptBreakException be) {
			return;
		}
		// reset state
		finally {
			this.scriptType = -1; // reset type
			setImpl.setStoreRQ(question);
			DebugMessage.println("durration="+(SystemClock.currentTimeMillis()-t1),1);
		}
	}
	
	/** 
	 * setup of globals and execution of after job
	 * @param rq footprint
	 * @param item where script should be executed
	 */
	public void executeScriptAfter(RequestContent rq, WebItem item, WebQuestion question, IMSQuestionaireStorage iqs) throws ScriptRunException, ScriptGoException,ScriptBreakException{
		this.rq = rq;
		this.item = item;
		this.question = question;
		this.iqs = iqs;

		scriptType = interrupted; // set type
		long t1 = SystemClock.currentTimeMillis();
		try {
			engine = rq.getCore().getIMSEngine();
			this.setImpl = new SetImpl(rq,iqs, engine);
			
			// execute script
			DebugMessage.println("AFTER FOR QUESTION \"" + question.getQuestion().innerId + "\"",1);
			// The after phase has no ScriptBreakException handler. Breaks reach the caller, and
			// neither finalizeOrder() nor setStoreRQ() runs for this phase.
			executeAfter();
		} 
		finally {
			this.scriptType = -1; // reset type
			DebugMessage.println("durration="+(SystemClock.currentTimeMillis()-t1),1);
		}
	}

	/** 
	 * execute of uncond job */
	protected abstract void executeUncond() throws ScriptBreakException,ScriptRunException,ScriptGoException; 

	/** 
	 * execute of before job */
	protected abstract void executeBefore() throws ScriptBreakException,ScriptRunException,ScriptGoException; 
	
	protected void executeAfter() throws ScriptBreakException,ScriptRunException,ScriptGoException {}

	/**
	 * Adds JS or CSS file to screen header
	 * @param file
	 */
	public void _addInclude(String file) {
		DebugMessage.println("file="+file,1);
		// Only .js and .css names are accepted, in any case. Other files are ignored without
		// error.
		if(!(file.toLowerCase().endsWith(".js") || file.toLowerCase().endsWith(".css"))) return;
		ArrayList libs = (ArrayList)rq.getContent("_INCLUDES");
		if(libs==null) {
			libs = new ArrayList();
			rq.addContent("_INCLUDES",libs);
			// A new list is registered both in the request and in the session under "<project
			// id>.<quest_id>.includes".
			rq.addSessionDottedContent(rq.getProject().getProject().id+"."+question.getQuestion().quest_id+"."+"includes", libs);
		}
		// Each file is listed once, however often it is added.
		if(!libs.contains(file)) {
			libs.add(file);
		}
	}

	/**
	 * Convert string to integer
	 * @param v string which should be converted to integer
	 * @return integer. 0 when conversion fails
	 */
	public int ni(String v) {
		try {
			// Takes the first signed integer anywhere in the text. "ab-12x" gives -12 and "12.7"
			// gives 12. Values outside the int range end in the catch and give 0.
			RE re = new RE("-?\\d+");
			if(re.match(v) == false) return 0;
			return Integer.parseInt(re.getParen(0));
		} catch (NumberFormatException n) {
		}
		return 0;
	}
	
	/**
	 * Convert string to double
	 * @param v string which should be converted to number
	 * @return double. 0 when conversion fails
	 */
	public double nd(String v) {
		try {
			// A decimal comma is accepted. "1,5 kg" becomes "1.5 kg" and gives 1.5. Text with no
			// digits gives 0.0.
			v = v.replace(',','.');
			RE re = new RE("-?\\d+(\\.\\d+)?");
			if(re.match(v) == false) return 0.0;
			return Double.parseDouble(re.getParen(0));
		} catch (NumberFormatException n) {
		}
		return 0;
	}

	
	/**
	 * returns element of string array
	 * @param a string array
	 * @param i index
	 * @return element at index or empty string when index is out of bounds
	 */
	public String a1(String[] a, int i) {
		try {
			return a[i];
		} catch (ArrayIndexOutOfBoundsException e) {
			return "";
		}
	}

	/**
	 * Sets element in array. New array is initialized with default value 
	 * @param a array
	 * @param idx index
	 * @param v new value
	 * @return new array
	 */
	public String[] seta1(String[] a, int idx, String v) {
		// An index inside the bounds writes into the caller's array and returns that same array.
		// Callers must always use the return value, because a larger index returns a new array.
		try {
			a[idx] = v;
			return a;
		} catch (ArrayIndexOutOfBoundsException e) {
			// Grows to idx+1 and fills the gap with "". Example: length 2 and idx 4 gives {a0, a1,
			// "", "", v}.
			String[] ea = new String[idx+1];
			System.arraycopy(a,0,ea,0,a.length);
			for(int i=a.length;i<idx;i++)
				ea[i] = "";
			ea[idx] = v;
			return ea;
		}
	}

	/**
	 * Sets element in array. New array is initialized with default value 
	 * @param a array
	 * @param idx index
	 * @param v new value (int)
	 * @return new array
	 */
	public String[] seta1(String[] a, int idx, int v) {
		return seta1(a,idx,String.valueOf(v));
	}
	
	/**
	 * Sets element in array. New array is initialized with default value 
	 * @param a array
	 * @param idx index
	 * @param v new value
	 * @return new array
	 */
	public String[] seta1(String[] a, int idx, double v) {
		return seta1(a,idx,String.valueOf(v));
	}
	
	/**
	 * Sets element in array. New array is initialized with default value 
	 * @param a array
	 * @param idx index
	 * @param v new value
	 * @return new array
	 */
	public String[] seta1(String[] a, int idx, boolean v) {
		return seta1(a,idx,String.valueOf(v));
	}
	
	/**
	 * adds new element to end of array
	 * @param a array
	 * @param v new value
	 * @return new array 
	 */
	public String[] _adda(String[] a, int v) {
		return _adda(a,String.valueOf(v));
	}
	
	/**
	 * adds new element to end of array
	 * @param a array
	 * @param v new value
	 * @return new array 
	 */
	public String[] _adda(String[] a, double v) {
		return _adda(a,String.valueOf(v));
	}

	/**
	 * adds new element to end of array
	 * @param a array
	 * @param v new value
	 * @return new array 
	 */
	public String[] _adda(String[] a, boolean v) {
		return _adda(a,String.valueOf(v));
	}

	/**
	 * adds another array to end of array
	 * @param a1 array
	 * @param a2 new array
	 * @return new array 
	 */
	public String[] _adda(String[] a1, String[] a2) {
		String[] temp = new String[a1.length + a2.length];
		for(int i = 0; i < a1.length; i++)
			temp[i] = a1[i];
		for(int i = 0; i < a2.length; i++)
			temp[i + a1.length] = a2[i];
		return temp;
	}
	
	/**
	 * adds new element to end of array
	 * @param a array
	 * @param v new value
	 * @return new array 
	 */
	public String[] _adda(String[] a, String v) {
		String[] temp = new String[a.length + 1];
		for(int i = 0; i < a.length; i++)
			temp[i] = a[i];
		temp[a.length] = v;
		return temp;
	}
	
	/**
	 * adds new element to end of array as array (!?)
	 * @param a array
	 * @param v new value
	 * @return new array 
	 */
	public String[][] _adda(String[][] a, String[] v) {
		String[][] temp = new String[a.length + 1][];
		for(int i = 0; i < a.length; i++)
			temp[i] = a[i];
		temp[a.length] = v;
		return temp;
	}
	
	/**
	 * adds another array to end of array
	 * @param a array
	 * @param v new array
	 * @return new array 
	 */
	public String[][] _adda(String[][] a, String[][] v) {
		String[][] temp = new String[a.length + v.length][];
		for(int i = 0; i < a.length; i++)
			temp[i] = a[i];
		for(int i = 0; i < v.length; i++)
			temp[a.length+i] = v[i];
		return temp;
	}

	
	/**
	 * removes given element from array
	 * @param a array
	 * @param v removed value
	 * @return new array 
	 */
	public String[] _rema(String[] a, int v) {
		return _rema(a,String.valueOf(v));
	}
	
	/**
	 * removes given element from array
	 * @param a array
	 * @param v removed value
	 * @return new array 
	 */
	public String[] _rema(String[] a, double v) {
		return _rema(a,String.valueOf(v));
	}

	/**
	 * removes given element from array
	 * @param a array
	 * @param v removed value
	 * @return new array 
	 */
	public String[] _rema(String[] a, boolean v) {
		return _rema(a,String.valueOf(v));
	}
	
	/**
	 * removes all elements of second array from first array
	 * @param a1 array
	 * @param a2 removed array
	 * @return new array 
	 */
	public String[] _rema(String[] a1, String[] a2) {
        ArrayList temp1=new ArrayList(Arrays.asList(a1));
        ArrayList temp2=new ArrayList(Arrays.asList(a2));
        temp1.removeAll(temp2);
        return (String[])temp1.toArray(new String[0]);
	}

	/**
	 * removes given element from array
	 * @param a array
	 * @param v removed value
	 * @return new array 
	 */
	public String[] _rema(String[] a, String v) {
        ArrayList temp=new ArrayList(Arrays.asList(a));
        // Removes only the first equal element. The array overload below removes every occurrence.
        temp.remove(v);
        return (String[])temp.toArray(new String[0]);
	}

	/**
	 * removes given array element from 2D array
	 * @param a1 array
	 * @param a2 removed value
	 * @return new array 
	 */
	public String[][] _rema(String[][] a1, String[] a2) {
        ArrayList temp1=new ArrayList(Arrays.asList(a1));
        // Arrays are compared by reference. Only the very same row instance is removed, and a row
        // with equal contents but a different instance stays.
        temp1.remove(a2);
        return (String[][])temp1.toArray(new String[0][]);
	}

	/**
	 * Try to search for item in 1D array.
	 * @param var given 1D array (not 2D!)
	 * @param er search element
	 * @return zero-based index in array of search element or -1 if not found
	 * @throws ScriptRunException
	 */
	public int arrFind(Object var, double er) throws ScriptRunException {
		return arrFind(var,String.valueOf(er));
	}

	/**
	 * Try to search for item in 1D array.
	 * @param var given 1D array (not 2D!)
	 * @param er search element
	 * @return zero-based index in array of search element or -1 if not found
	 * @throws ScriptRunException
	 */
	public int arrFind(Object var, int er) throws ScriptRunException {
		return arrFind(var,String.valueOf(er));
	}

	/**
	 * Try to search for item in 1D array.
	 * @param var given 1D array (not 2D!)
	 * @param er search element
	 * @return zero-based index in array of search element or -1 if not found
	 * @throws ScriptRunException
	 */
	public int arrFind(Object var, String er) throws ScriptRunException {
		// assert params
		if(!var.getClass().isArray()) throw new ScriptRunException(this,this.rq.RES.get("ims.script.ScriptJavaCall.arrFind1"));
		if(var.getClass().getComponentType().isArray()) throw new ScriptRunException(this,this.rq.RES.get("ims.script.ScriptJavaCall.arrFind2"));
		if (sl!=null)
    sl.execMethod(question.getXMLScreenQuestion().getQuestion(), 
                  "find", new Object[] {var, er});		

		// Any array other than String[] fails this cast, even after the checks above.
		String[] a = (String[]) var;
		for(int i=0;i<a.length;i++) {
			// Comparison ignores case. Numbers are matched through String.valueOf, so searching
			// 1.0 looks for "1.0" and does not find "1".
			if(a[i].equalsIgnoreCase(er))
				return i;
		}
		return -1;
	}
	
	/**
	 * Sort 2D array of Strings by first dimension
	 * @param var given 2D array
	 * @return sorted array
	 * @exception ScriptRunException if input is not two dimensional array of strings
	 */
	public String[][] arrSort2(Object var, int direction) throws ScriptRunException {
		// assert params
		if(!var.getClass().isArray()) throw new ScriptRunException(this,this.rq.RES.get("ims.script.ScriptJavaCall.arrSort1"));
		if(var instanceof String[]) throw new ScriptRunException(this,this.rq.RES.get("ims.script.ScriptJavaCall.arrSort2"));
		if (var instanceof String[][]) {
			String[][] a = (String[][]) var;
			return (String[][])new ArrSortImpl().sort(a, direction == 1);
		} else {
			throw new ScriptRunException(this,this.rq.RES.get("ims.script.ScriptJavaCall.arrSort3"));
		}
	}

	public String[] arrSort(Object var, int direction) throws ScriptRunException {
		if(!var.getClass().isArray()) throw new ScriptRunException(this,this.rq.RES.get("ims.script.ScriptJavaCall.arrSort1"));
		// Only isArray is checked here. A String[][] passed as Object fails the cast, so 2D arrays
		// must use arrSort2 or the String[][] overload.
		return arrSort((String[])var,direction);
		
	}
	
	public String[][] arrSort(String[][] var, int direction) throws ScriptRunException {
		if (sl!=null) {
	    // The listener sees direction 1 as "sorta" and any other value as "rsort". The same test,
	    // direction == 1, is passed on to the sorter.
	    if (direction==1)
	      sl.execMethod(question.getXMLScreenQuestion().getQuestion(), 
	                    "sorta", new Object[] {var});
	    else
	      sl.execMethod(question.getXMLScreenQuestion().getQuestion(), 
	                    "rsort", new Object[] {var});
		}
		return (String[][])new ArrSortImpl().sort(var, direction == 1);
	}
	
	/**
	 * Sort 1D array of strings
	 * @param var given 1D array
	 * @return sorted String array
	 */
	public String[] arrSort(String[] var, int direction) throws ScriptRunException {
		if (sl!=null) {
	    if (direction==1)
	      sl.execMethod(question.getXMLScreenQuestion().getQuestion(), 
	                    "sorta", new Object[] {var});
	    else
	      sl.execMethod(question.getXMLScreenQuestion().getQuestion(), 
	                    "rsort", new Object[] {var});
		}
		return (String[])new ArrSortImpl().sort(var, direction == 1);
	}
	/**
	 * returns row of 2D string array
	 * @param a string 2D array
	 * @param i index
	 * @return one dimensional array, empty when index is out of bounds
	 */
	public String[] a2(String[][] a, int i) {
		try
    {
			return a[i];
		} 
    catch (ArrayIndexOutOfBoundsException e)
    {
			return new String[0];
		}
	}
	
	/**
	 * Sets element in array. New array is initialized with default value 
	 * @param a array
	 * @param idx index
	 * @param v new value
	 * @return new array
	 */
	public String[][] seta2(String[][] a, int i, int j, String[] v) throws ScriptRunException {
		String[][] ea = null;
		// Growing pads the new gap rows with empty arrays. Row i itself stays null until it is
		// assigned below. Example: length 2 and i 4 gives rows 2 and 3 as {} and row 4 as v.
		if(i >= a.length) {
			ea = new String[i+1][];
			System.arraycopy(a, 0, ea, 0, a.length);
			for(int k=a.length;k<i;k++) ea[k] = new String[0];
		} else ea = a;
		
		if(j!=-1 && ea[i] != null) throw new ScriptRunException(rq.RES.get("ims.script.ScriptJavaCall.set"));
		ea[i] = v;
		return ea;
	}
	
/**
 * Sets element in array. New array is initialized with default value 
 * @param a array
 * @param idx index
 * @param v new value
 * @return new array
 */
	public String[][] seta2(String[][] a, int i, int j, String v) {
		String[][] ea = null;
		if(i >= a.length) {
			ea = new String[i+1][];
			System.arraycopy(a, 0, ea, 0, a.length);
			for(int k=a.length;k<i;k++) ea[k] = new String[0];
		} else ea = a;
		
		// An existing row gets element j set through seta1, which may grow that row. A missing
		// row, or j == -1, replaces the row with the single value {v}.
		if(j!=-1 && ea[i] != null) ea[i] = seta1(ea[i], j, v);
		else ea[i] = new String[]{v};
		return ea;
	}
	
	/**
	 * Sets element in array. New array is initialized with default value 
	 * @param a array
	 * @param idx index
	 * @param v new value (int)
	 * @return new array
	 */
	public String[][] seta2(String[][] a, int i, int j, int v) {
		return seta2(a,i,j,String.valueOf(v));
	}
	
	/**
	 * Sets element in array. New array is initialized with default value 
	 * @param a array
	 * @param idx index
	 * @param v new value
	 * @return new array
	 */
	public String[][] seta2(String[][] a, int i, int j, double v) {
		return seta2(a,i,j,String.valueOf(v));
	}
	
	/**
	 * Creates new Clone object in interviewedId variable. 
	 * Wrapper of InterviewedStatusStorage.cloneContact
	 * @throws ScriptRunException
	 */
	public void cloneAddress() throws ScriptRunException {
		// Runs only when export data is stored. The session's interviewedId is then replaced by
		// the clone.
		if(engine.storeExportData(rq.getSite())) {
			WebProject project = iqs.getProject();
			InterviewedStatusStorage iss = engine.getInterviewStatusStorage (project,rq.getSite());
			IMSAddress address = (IMSAddress)rq.getContent("interviewedId");
			try {
				address = iss.cloneContact(address, new Terminal(rq));
				rq.addSessionContent("interviewedId",address);
			} catch (Exception e) {
				DebugMessage.println(e);
				throw new ScriptRunException(this,"Cannot clone interview "+e.getMessage());
			}
		}
	}

	/**
	 * Starts stopwatch
	 */
	public void startTime() {
		// Only reports to the listener and has no other effect.
		if (sl!=null)
    sl.execMethod(question.getXMLScreenQuestion().getQuestion(), 
                  "starttime", new Object[] {});
		
	}
	
	/**
	 * Send e-mail message via SMTP
	 * 
	 * @param profile SMTP profile which will be used
	 * @param to dotted concatenatio of question
	 * @throws ScriptRunException
	 */
	public void sendMail(String profile, String to) throws ScriptRunException {
		if (sl!=null)
    sl.execMethod(question.getXMLScreenQuestion().getQuestion(), 
                  "sendmail", new Object[] {profile});
		DebugMessage.println("profile "+profile,1);
		// Only the profile is passed to the mail sender.
		new SendMailImpl(this).sendMail(profile);
	}
	
	/**
	 * Execute Shell command
	 * @param cmd Shell command
	 * @throws ScriptRunException
	 */
	public void exec(String cmd) throws ScriptRunException {
    String dir = Utility.getCmdDir(cmd);
		String params = Utility.getCmdParams(cmd);
    String exec = Utility.getCmdExec(cmd);
    // Missing parts default to the current directory and no params, so the three-argument form
    // always gets non-null values here.
    if (dir==null) dir = ".";
    if (params==null) params = "";

		exec(exec,params,dir);
	}

	/**
	 * Execute Shell command
	 * @param cmd Shell command
	 * @param params Shell command params
	 * @throws ScriptRunException
	 */
	public void exec(String cmd, String params) throws ScriptRunException {
    String dir = Utility.getCmdDir(cmd);
    String exec = Utility.getCmdExec(cmd);
    if (dir==null) dir = ".";
    if (params==null) params = "";

		exec(exec,params,dir);
	}

	public static void main(String[] args) {
		// Prints how Utility splits sample command lines into directory, program name and params.
		try {
      String[] cmds = new String[] {"C:\\Program Files\\CADAS\\CAPI\\LCMS\\webcati\\ims_virtual\\projects\\conjoint\\notepad.exe test.txt"
        , "notepad.exe", "notepad.exe test.txt", "Odinsp.exe /S 8750", "./katalog/notepad.exe test.txt"};
			for(int i=0;i<cmds.length;i++) {
        System.out.println("\n\n"+cmds[i]+" "+new File(cmds[i]).getPath());
        System.out.println("parent "+Utility.getCmdDir(cmds[i]));
        System.out.println("name "+Utility.getCmdExec(cmds[i]));
        System.out.println("params "+Utility.getCmdParams(cmds[i]));
      }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Execute Shell command
	 * @param exp Shell command executable
	 * @param params parameters to command
	 * @param dir working directory
	 * @throws ScriptRunException
	 */
	public void exec(String exp, String params, String dir) throws ScriptRunException {
    DebugMessage.println("execute command="+exp+", params="+params+" in directory="+dir,1);
		if (sl!=null)
    sl.execMethod(question.getXMLScreenQuestion().getQuestion(), 
                  "exec", new Object[] {exp, params, dir});		
		
		// if no params -> try exec full pathname called
		if(dir == null && params == null) {
			exec(exp);
			return;
		} else {
			if(dir == null) {
				exec(exp,params);
				return;
			}
		}
		// build final exec string
		if(dir == null) dir = engine.getEngine().getRealPath("/ims_virtual/projects/"+this.item.getItem().projectId+"/");
		else if(dir.startsWith(".")) dir = engine.getEngine().getRealPath("/ims_virtual/projects/"+this.item.getItem().projectId+"/"+dir);
		// check dir & file
		if(!new File(dir).exists()) DebugMessage.println("dir not exist "+dir,3);
		if(!new File(dir).isDirectory()) DebugMessage.println("not directory "+dir,3);
		if(!new File(dir,exp).exists()) DebugMessage.println("file not exist "+new File(dir,exp).getPath(),3);
		// set absolute dir
		try {
			dir = new File(dir).getCanonicalPath();
		} catch (Exception e) {
			DebugMessage.println(e.getMessage(),3);
		}
		// EDITOR
		if(engine.getEngine().isQet() || engine.getEngine().isCapi()) {
			// The editor and the client run the program directly, with a trailing separator on the
			// directory. All other engines only emit a client call, with "/S " put before the
			// params.
			if(!dir.endsWith(File.separator)) dir+=File.separator;
			try {
        DebugMessage.println("dir="+dir,1);
				new WinToolkit().ShellExecute (exp,params,dir,true);
			} catch (Exception e) {
				DebugMessage.println(e);
				throw new ScriptRunException(e.getMessage());
			}				
		} 
		// EXEC CATI
		else {
			addClientScript("_catiExec(\""+exp+"\", \"/S "+params+"\", \""+dir+"\")");
		}
	}
	
	/**
	 * Starts CONJOINT application
	 * @throws ScriptRunException
	 */
	public void conjoint() throws ScriptRunException {
		conjoint(null);
	}
	
	/**
	 * Starts CONJOINT application with passic name of questionnaire 
	 * @param qName questionnaire name
	 * @throws ScriptRunException
	 */
	public void conjoint(String qName) throws ScriptRunException {
		if (sl!=null)
    sl.execMethod(question.getXMLScreenQuestion().getQuestion(), 
                  "conjoint", new Object[] {qName});

		String conjointExec = "SMaRTQue.exe";
		String conjointPath = "/ims_virtual/projects/"+this.item.getItem().projectId+"/"+"conjoint/";
		String conjointDir = "./"+"conjoint/";
		try {
			String cjIdPath = conjointPath+this.rq.getUser().getUsername()+".cjid";
			WebConjointIdObject cjIdObj = null;
			if(engine.getEngine().objectExists(cjIdPath)) {
				cjIdObj = (WebConjointIdObject)engine.getEngine().getObject(new WebUserAdmin(),cjIdPath);
				cjIdObj.increase();
			} else {
				cjIdObj = new WebConjointIdObject();
				cjIdObj.setName(cjIdPath);
			}
			// The id is the principal id, a literal "0", then the per-user counter. Principal 12
			// and counter 7 give "1207".
			String rand = String.valueOf(rq.getUser().getPrincipalId())+0+cjIdObj.getConjointId();
			// The counter is saved before the program starts, so a failed start still uses up the
			// id.
			engine.getEngine().putObject(new WebUserAdmin(),cjIdObj);
			// set conjoint id
			this.set(new String[] {rand},question.getQuestion().innerId);
			// find conjoint executable
			if(engine.getEngine().objectExists(conjointPath+"/Odinsp.exe")) {
				conjointExec = "Odinsp.exe";
				if(qName!=null) rand+=" "+qName;
				exec(conjointExec,"/S "+rand,conjointDir);
			}
			else {
				exec(conjointExec,rand,conjointDir);
			}
		} catch (Exception e) {
			DebugMessage.println(e);
			throw new ScriptRunException(this,rq.RES.get("ims.script.ScriptJavaCall.conjoint",conjointExec,e.getMessage()));
		}
	}

	/**
	 * Random generation of Integer
	 * @param max maximum possible value.
	 * @return integer number between zero and max number
	 */
	public int ran(String max) {
		// Text is read with ni(), so "abc" gives ran(0).
		return ran(ni(max));
	}

	/**
	 * Random generation of Integer
	 * @param max maximum possible value.
	 * @return integer number between zero and max number
	 */
	public int ran(int max) {
		if (sl!=null)
    sl.execMethod(question.getXMLScreenQuestion().getQuestion(), 
                  "ran", new Object[] {new Integer(max)});		
		
		return Utility.random(max);
	}

	/**
	 * Returns elements of array in random order
	 * @param array source array
	 * @return shuffled array
	 */
	public String[] ran(String[] array) {
		if (sl!=null)
    sl.execMethod(question.getXMLScreenQuestion().getQuestion(), 
                  "ran", new Object[] {array});		
		
		Vector ret = new Vector();
		Vector f = new Vector(Arrays.asList(array));
		while(f.size() > 0) {
			// Picks a remaining element and removes it, so each element appears exactly once in
			// the result.
			int pos = Utility.random(f.size() - 1);
			ret.add(f.remove(pos));
		}
		return (String[])ret.toArray(new String[0]);
	}
	/**
	 * Returns rows of 2D array in random order
	 * @param array source array
	 * @return shuffled array
	 */
	public String[][] ran(String[][] array) {
    return ran2(array);
	}

  public String[][] ran2(String[][] array) {
		Vector ret = new Vector();
		Vector f = new Vector(Arrays.asList(array));
		while(f.size() > 0) {
			int pos = Utility.random(f.size() - 1);
			ret.add(f.remove(pos));
		}
		return (String[][])ret.toArray(new String[0][]);
	}
	
	/**
	 * Rounds number.
	 * @param val double number
	 * @return rounded number
	 */
	public int round(double val) {
		if (sl!=null)
    sl.execMethod(question.getXMLScreenQuestion().getQuestion(), 
                  "round", new Object[] {new Double (val)});		
		// Half values round up, so 2.5 gives 3 and -2.5 gives -2.
		return (int) Math.round(val);
	}
	
	/**
	 * Rounds number to given precision (number of decimal places)
	 * @param val number
	 * @param prec number of decimal places 
	 * @return rounded number
	 */
	public double round(double val, int prec) {
		if (sl!=null)
    sl.execMethod(question.getXMLScreenQuestion().getQuestion(), 
                  "round", new Object[] {new Double (val), new Integer (prec)});		
		
		// Scales, rounds and scales back. Example: 3.14159 with prec 2 gives p = 100, 314.159
		// rounds to 314, and the result is 3.14.
		int p = (int) Math.pow(10,prec);
		long ret = Math.round(val*p);
		return (double)ret/p;
	}
	
	/**
	 * Return questions with quotas from quota dialogue.
	 * @param questIds dotted concatenation of questions
	 * @return two dimensional array where first dimension identifies quota quetion 
	 * (nnth quota in given question) and value are subids (a|s) of question
	 * (recodes) which are over quata or 1 element array with null if question not found
	 * @throws ScriptRunException
	 */
	public String[][] quota(String questIds) throws ScriptRunException {
		return quota(questIds,null);
	}
	
	/**
	 * Return questions with quotas from quota dialogue.
	 * @param questIds dotted concatenation of questions
	 * @param filterId ID of filter used for quota counting
	 * @return two dimensional array where first dimension identifies quota quetion 
	 * (nnth quota in given question) and value are subids (a|s) of question
	 * (recodes) which are over quata or 1 element array with null if question not found
	 * @throws ScriptRunException
	 */
	public String[][] quota(String questIds, String filterId) throws ScriptRunException {
		DebugMessage.println("("+questIds+", "+filterId+");",1);
		// set onto target question
		if (sl!=null) 
			sl.execMethod(question.getXMLScreenQuestion().getQuestion(), "quota", new Object[] {questIds, filterId});
		// add inner id if empty
		if(questIds == null) questIds = question.getQuestion().innerId;
		// do quota action
		return new QuotaImpl(this).quota(questIds,filterId,this);
	}

	/**
	 * Set exclusivity among codes in current question
	 * @param code exclusive code
	 * @param questId inner id of current question
	 * @throws ScriptRunException
	 */
	public void excl(int code, String questId) throws ScriptRunException {
		excl(String.valueOf(code),questId);
	}
	
	
	/**
	 * Set exclusivity among codes in current question
	 * @param what dotted concatenation of codes (innerId)
	 * @param questId inner id of current question
	 * @throws ScriptRunException
	 */
	public void excl(String what, String questId) throws ScriptRunException {
		DebugMessage.println("("+what+", "+questId+");",1);
		if ( questId == null )
			questId = question.getQuestion().innerId;
    questId = innerIdLoopFix(questId);
		// Exclusivity applies only to the current question. Only sort, multiple and multi-sub
		// questions are accepted.
		if ( !questId.equalsIgnoreCase( question.getQuestion().innerId ) )
			throw new ScriptRunException(this,this.rq.RES.get("ims.script.ScriptJavaCall.excl1",question.getQuestion().innerId));
		if (sl!=null) 
			sl.execMethod(question.getXMLScreenQuestion().getQuestion(), "excl", new Object[] {what,questId});
		
		if (question instanceof WebSortQuestion ) {
			exclImpl.exclusive(what, (WebSortQuestion)question);
		} else if (question instanceof WebMultipleQuestion ) {
			exclImpl.exclusive(what, (WebMultipleQuestion)question);
		} else if (question instanceof WebMultiSubQuestion ) {
			exclImpl.exclusive(what, (WebMultiSubQuestion)question);
		} else
			throw new ScriptRunException(this,this.rq.RES.get("ims.script.ScriptJavaCall.excl2"));
	}
	
	/**
	 * Goes to randomization block given as paramater.
	 * @param what dotted concatenation of screen innerIds
	 * @param bq break question in respondent sense
	 * @throws ScriptRunException
	 */
	public void gorand(String[] what, String bq) throws ScriptGoRandException, ScriptRunException {
		if (sl!=null)
    sl.execMethod(question.getXMLScreenQuestion().getQuestion(), 
                   "gorand", new Object[]{what, bq});		
		
		// set current random
		String ranval = RandItem.randCmd2Str(what, bq);
		DebugMessage.println("Setting rand command store to "+ranval,1);
		// The rand command is kept in three places: the session per item, the session per project,
		// and the request. All three are written before the jump.
		rq.addSessionDottedContent(iqs.getProject().getProject().id+"."+item.getItem().id+".rand",ranval);
		rq.addSessionDottedContent(iqs.getProject().getProject().id+".rand",ranval);
		rq.addContent("rand",ranval);
		
		//skip all remained of toleration
		WebQuestion[] quests = getQuestionsForItem();
		for(int i=0;i<quests.length;i++) {
			skip(new String[0],quests[i].getQuestion().innerId);
		}
		
		
		// go to section
		throw new ScriptGoRandException();
	}

	/**
	 * Was given question skipped in toleration block?
	 * @param what Array of answer codes
	 * @param questId inner question id in respondents sence
	 * @return true if given pair question/answers was skipped at least by one 
	 * @throws ScriptRunException
	 */
	public boolean skipped(String[] what, String questId) throws ScriptRunException {
		DebugMessage.println("("+arrToStr(what)+", "+questId+");",1);
		// add inner id if empty
		if(questId == null) questId = question.getQuestion().innerId;
    questId = innerIdLoopFix(questId);
		// get question for inner id
		WebQuestion quest = getWebQuestionForInner(questId);
		if(what.length==0) {
			if (sl!=null)
      sl.execMethod(question.getXMLScreenQuestion().getQuestion(), 
                    "skipped", new Object[] {questId});		
  		
			// now perform skip action for question
			return !SkipAskImpl.askQuestion(rq,quest);
		}
			
		if (sl!=null)
    sl.execMethod(question.getXMLScreenQuestion().getQuestion(), 
                  "skipped", new Object[] {questId, what});		
			
		WebHashtable wh = SkipAskImpl.getSkipAskDataForId(rq,quest);
		// A question that was never asked counts as skipped for every code.
		if(SkipAskImpl.askQuestion(wh,quest.getXMLScreenQuestion()) == false) return true;
		// Starts true and is ANDed, so the result is true only if every listed code was skipped.
		boolean ret = true;
		for(int i=0;i<what.length;i++) {
			try {
				// For type 'O' the answer prefix is turned into the subquestion prefix, so "i3" is
				// looked up as "s3". The caller's array is changed in place.
				if(quest.getQuestion().quest_type == 'O') what[i] = what[i].replace('i','s');
				// The code is everything after the first letter ("i12" gives 12). Entries that do
				// not parse are logged and ignored.
				Integer code = new Integer(what[i].substring(1));
				if(what[i].startsWith("i")) ret&=!SkipAskImpl.askAns(wh,code); //exists more answers
				if(what[i].startsWith("s")) ret&=!SkipAskImpl.askSub(wh,code); //exists more subquestions
			}
			catch (Exception e) {
				DebugMessage.println(e);
			}
		}
		return ret;
	}

	/**
	 * Was given question asked in toleration block?
	 * @param what Array of answer codes
	 * @param questId inner question id in respondents sence
	 * @return true if given pair question/answers was asked
	 * @throws ScriptRunException
	 */
	public boolean asked(String[] what, String questId) throws ScriptRunException {
		DebugMessage.println("("+arrToStr(what)+", "+questId+");",1);
		// add inner id if empty
		if(questId == null) questId = question.getQuestion().innerId;
    questId = innerIdLoopFix(questId);
		// get question for inner id
		WebQuestion quest = getWebQuestionForInner(questId);
		if(what.length==0) {
			if (sl!=null)
      sl.execMethod(question.getXMLScreenQuestion().getQuestion(), 
                    "asked", new Object[] {questId} );
			
			return SkipAskImpl.askQuestion(rq,quest);
		}
				
		if (sl!=null)
    sl.execMethod(question.getXMLScreenQuestion().getQuestion(), 
                  "asked", new Object[] {questId, what});		
			
		WebHashtable wh = SkipAskImpl.getSkipAskDataForId(rq,quest);
		// A question that was never asked makes every code count as not asked.
		if(SkipAskImpl.askQuestion(wh,quest.getXMLScreenQuestion()) == false) return false;
		boolean ret = false;
		for(int i=0;i<what.length;i++) {
			try {
				if(quest.getQuestion().quest_type == 'O') what[i] = what[i].replace('i','s');
				Integer code = new Integer(what[i].substring(1));
				if(what[i].startsWith("i")) ret|=SkipAskImpl.askAns(wh,code); //exists more answers
				if(what[i].startsWith("s")) ret|=SkipAskImpl.askSub(wh,code); //exists more subquestions
			}
			catch (Exception e) {
				DebugMessage.println(e);
			}
		}
		return ret;
	}

	/**
	 * Skip asking 
	 * @param what Array of answer codes (one element in array means skip of question window)
   * @param questId question identification
   * 
	 * @throws ScriptRunException
	 */
	public void skip(String[] what, String questId) throws ScriptRunException {
		DebugMessage.println("("+arrToStr(what)+", "+questId+");",1);
		// add inner id if empty
		if(questId == null) questId = question.getQuestion().innerId;
		// rule ?
		if(what.length == 1 && new RE("^L(\\d+)$",RE.MATCH_CASEINDEPENDENT).match(what[0])) {
			if (sl!=null)
        sl.execMethod(question.getXMLScreenQuestion().getQuestion(), 
                      "skip", new Object[] {what[0]});		
  		
      SkipAskImpl.setAsk(rq,item,"ask","!"+what[0]);
			return;
		}
		// get question for inner id
    questId = innerIdLoopFix(questId);      
		IMSQuestion quest = getQuestionForInner(questId);
		if(what.length==0) {
			if (sl!=null)
      sl.execMethod(question.getXMLScreenQuestion().getQuestion(), 
                    "skip", new Object[] {questId});		
  		
      // An empty array skips the whole question, stored as "!" + quest_id. Otherwise each code is
      // stored as "!" + quest_id + code.
      SkipAskImpl.setAsk(rq,item,"ask","!"+quest.quest_id);
			return;
		}	
		if (sl!=null)
    sl.execMethod(question.getXMLScreenQuestion().getQuestion(), 
                  "skip", new Object[] {questId, what});		
  		
			for(int i=0;i<what.length;i++) {
				if(quest.quest_type == 'O') what[i] = what[i].replace('i','s');
        SkipAskImpl.setAsk(rq,item,"ask","!"+quest.quest_id+what[i]);
      }
	}
	
	/**
	 * Ask question 
	 * @param what Array of answer codes (one element in array means skip of question window)
	 * @param questId question identification
	 * 
	 * @throws ScriptRunException
	 */
	public void ask(String[] what, String questId) throws ScriptRunException {
		DebugMessage.println("("+arrToStr(what)+", "+questId+");",1);
		// add inner id if empty
		if(questId == null) questId = question.getQuestion().innerId;
		// rule ?
		if(what.length == 1 && new RE("^L(\\d+)$",RE.MATCH_CASEINDEPENDENT).match(what[0])) {
			if (sl!=null)
      sl.execMethod(question.getXMLScreenQuestion().getQuestion(), 
                    "ask", new Object[] {what[0]});		
			
			SkipAskImpl.setAsk(rq,item,"ask",what[0]);
			return;
		}
		// get question for inner id
    questId = innerIdLoopFix(questId);        
		IMSQuestion quest = getQuestionForInner(questId);
		if(what.length==0) {
			if (sl!=null)
      sl.execMethod(question.getXMLScreenQuestion().getQuestion(), 
                    "ask", new Object[] {questId});		
			
			SkipAskImpl.setAsk(rq,item,"ask",quest.quest_id);
			return;
		}	
		if (sl!=null)
    sl.execMethod(question.getXMLScreenQuestion().getQuestion(), 
                  "ask", new Object[] {what, questId});		
			
		for(int i=0;i<what.length;i++) {
			if(quest.quest_type == 'O') what[i] = what[i].replace('i','s');
			SkipAskImpl.setAsk(rq,item,"ask",quest.quest_id+what[i]);
		}
	}	

	/**
	 * Goto given question
	 * @param questId destination question identification (current in context of respondent)
	 */
	public void goToTest(String questId) throws ScriptRunException, ScriptGoException {
		DebugMessage.println("("+questId+");",1);
		// test questId
		if(questId == null) {
			throw new ScriptRunException(this,this.rq.RES.get("ims.script.ScriptJavaCall.go1"));
		}
    questId = innerIdLoopFix(questId);
		
		if (sl!=null)
    sl.execMethod(question.getXMLScreenQuestion().getQuestion(), 
                  "go", new Object[] {questId});		
			
		// find launch and targer question
		IMSItem imsItem = ScreenNavigation.getScreenNavigation(engine,iqs).getItemForInnerId(rq,questId);
		if (imsItem == null) {
			throw new ScriptRunException(this,this.rq.RES.get("ims.script.ScriptJavaCall.notfound",questId));
		}
		// Before and unconditional scripts may not jump to their own screen. Only the after phase
		// can do that.
		if(isAfter() == false && imsItem.id.equals(this.item.getItem().id)) {
			throw new ScriptRunException(this,this.rq.RES.get("ims.script.ScriptJavaCall.go4"));			
		}		
		// try to find screen
		try {
			WebItem item = iqs.getScreen(imsItem.site+imsItem.launch,rq.getUser(),rq.getQuestionaireLang());
			// Outside the after phase, the questions left on this screen are marked skipped, so
			// the jump does not leave them pending.
			if(isAfter() == false) {
				//skip all remained of toleration
				WebQuestion[] quests = getQuestionsForItem();
				for(int i=0;i<quests.length;i++) {
					skip(new String[0],quests[i].getQuestion().innerId);
				}
			}
			throw new ScriptGoException(item,questId); 
		} catch (ScriptGoException e) {
			throw e;
		} catch (Exception e) {
			DebugMessage.println(e);
			throw new ScriptRunException(this,this.rq.RES.get("ims.script.ScriptJavaCall.notfoundreason",questId,e.getMessage()));
		}
	}
  
  /**
   * The current item must be a WebItemIndependentPage. Questions that fail to load are logged and
   * left out.
   */
  private WebQuestion[] getQuestionsForItem() {
    Vector ret = new Vector();
    WebItemIndependentPage page = (WebItemIndependentPage) item;
    XMLScreenQuestion[] xsq = page.getXMLScreen().getQuestions();
    for (int q = 0; q < xsq.length; q++) {
      try {
        WebQuestion quest = iqs.getQuestionForId(xsq[q].getQuestion().getQuestId(), rq.getUser(),rq.getQuestionaireLang());
        ret.add(quest);
      } catch (Exception e) {
        DebugMessage.println(e);
      }
    }
    return (WebQuestion[])ret.toArray(new WebQuestion[0]);
  }
	
	/**
	 * Goto ending of actual applicaton
	 */
	public void goToApp() throws ScriptBreakException {
		goToApp(null);
	}
	
	/**
	 * Goto ending of target application
	 * @param start target application inner id or empty if no specified
	 */
	public void goToApp(String start) throws ScriptBreakException {
		DebugMessage.println("goToApp("+start+");",1);
		if (sl!=null)
    sl.execMethod(question.getXMLScreenQuestion().getQuestion(), 
                  "goapp", new Object[] {start});		
		// A null target is written into the call as the text 'null'.
		addClientScript("_goToApp('"+start+"');");
		throw new ScriptBreakException("goToApp();",'A');
	}
	
	/**
	 * Goto next screen in actual application
	 */
	public void goToNSW() throws ScriptBreakException {
		DebugMessage.println("();",1);
		if (sl!=null)
    sl.execMethod(question.getXMLScreenQuestion().getQuestion(), 
                  "gonsw", new Object[] {});		
		addClientScript("goToNSW();");
		throw new ScriptBreakException("goToNSW();");
	}
	
	/**
	 * Goto randomization block. Only break screen will be stay out of block and will be launched
	 * next time
	 */
	public void goBreak() throws ScriptBreakException {
		DebugMessage.println("();",1);
		if (sl!=null)
    sl.execMethod(question.getXMLScreenQuestion().getQuestion(), 
                  "gobreak", new Object[] {});		
			
		addClientScript("_goBreak();");
		throw new ScriptBreakException("goBreak();",'M');
	}
	
	/**
	 * Goto ending of actual interview and throws exception
	 */
	public void goStop() throws ScriptBreakException {
		goStop(null);
	}
	
	/**
	 * Goto ending of actual interview and throws exception
	 * @param intCode Respondents status of interview. Do not forget that this
	 * code must be defined in interview status codes list. See Codes
	 * Please note that this is not necessary value for finishing interview but is optional.
	 */
	public void goStop(String intCode) throws ScriptBreakException{
		DebugMessage.println("("+intCode+");",1);
		if (sl!=null)
    sl.execMethod(question.getXMLScreenQuestion().getQuestion(), 
                  "gostop", new Object[] {});		
			
		if(intCode == null) addClientScript("_goStop();");
		else addClientScript("_goStop('"+intCode+"');");
		// An empty or null code ends with 'I'. Otherwise the first character of the code is used,
		// so "R12" gives 'R'.
		throw new ScriptBreakException("goStop();",intCode==null||intCode.length()==0?'I':intCode.charAt(0));
	}
	
	/**
	 * Goto to ending of actual interview and throws exception
	 */
	public void goQuota() throws ScriptBreakException{
		DebugMessage.println("();",1);
		if (sl!=null)
    sl.execMethod(question.getXMLScreenQuestion().getQuestion(), 
                  "goquota", new Object[] {});		
			
		addClientScript("_goQuota();");
		throw new ScriptBreakException("goQuota();", 'Q');
	}
	
	/**
	 * Goto to ending of actual interview and throws exception
	 */
	public void goRefuse() throws ScriptBreakException{
		DebugMessage.println("();",1);
		if (sl!=null)
    sl.execMethod(question.getXMLScreenQuestion().getQuestion(), 
                  "gorefuse", new Object[] {});		
			
		addClientScript("_goRefuse();");
		throw new ScriptBreakException("goRefuse();", 'R');
	}
	
	/**
	 * Go to ending of actual interview and throws exception
	 */
	public void goToEnd() throws ScriptBreakException{
		DebugMessage.println("();",1);
		if (sl!=null)
    sl.execMethod(question.getXMLScreenQuestion().getQuestion(), 
                  "goend", new Object[] {});
			
		addClientScript("goToEnd();");
		throw new ScriptBreakException("goToEnd();", 'E');
	}
	
	/**
	 * Goto to ending of actual interview and throws exception
	 */
	public void goBusy() throws ScriptBreakException{
		DebugMessage.println("();",1);
		if (sl!=null)
    sl.execMethod(question.getXMLScreenQuestion().getQuestion(), 
                  "gobusy", new Object[] {});		
			
		addClientScript("_goBusy();");
		throw new ScriptBreakException("goBusy();", 'B');
	}
	
	/**
	 * Goto to ending of actual interview and throws exception
	 */
	public void goNoAns() throws ScriptBreakException{
		DebugMessage.println("();",1);
		if (sl!=null)
    sl.execMethod(question.getXMLScreenQuestion().getQuestion(), 
                  "gonoans", new Object[] {});		
			
		addClientScript("_goNoAns();");
		throw new ScriptBreakException("goNoAns();", 'N');
	}
	
	/**
	 * Checks if there are particular codes in question (multiple or single).
	 * @param questIds dotted concatenation of question codes
	 * @param cond condition string (list of <|> or !<>)
	 */
	public boolean isAns(String cond, String questIds) throws ScriptRunException {
		return isAns(cond,questIds,"=");
	}
	
	/**
	 * Checks if there are particular codes in question (multiple or single).
	 * @param questIds dotted concatenation of question codes
	 * @param cond condition string (list of <|> or !<>)
	 */
	public boolean isAns(String cond, String questIds, String op) throws ScriptRunException {
		DebugMessage.println("("+cond+", "+questIds+");",1);
		
		// add inner id if empty
		if(questIds == null) questIds = question.getQuestion().innerId;
    questIds = innerIdLoopFix(questIds);
				
		if (sl!=null)
    sl.execMethod(question.getXMLScreenQuestion().getQuestion(), 
                  op, new Object[] {questIds, cond});		
  		
		// op also serves as the method name reported to the listener. The two-argument form uses
		// "=".
		return isAnswerImpl.f_isAnsForQuestions(cond, questIds, op);
	}
	
	/**
	 * Checks if there are particular codes in question (multiple or single).
	 * @param questIds dotted concatenation of question codes
	 * @param code answer code
	 */
	public boolean isAns(int code, String questIds, String op) throws ScriptRunException {
		return isAns(String.valueOf(code),questIds,op);
	}
	
	/**
	 * Set answers onto targer question
	 * Some of examples: set(new String[] {"a10"},"q1..")
	 *                   set(new String[] {"Test very long "},"q2")
	 * @param s given array of innerIds (without innerId of quest !)
	 * @param quest inner id of question in format qNN[..][sNN]. One or two question indexes are required in dotted form. 
	 * Index of subquestion is required in special cases.
	 * @throws ScriptRunException
	 */
	public void set(String[] s, String quest) throws ScriptRunException {
		DebugMessage.println("("+ arrToStr ( s ) +", "+quest+");",1);
		// test quest
		if(quest == null) quest = question.getQuestion().innerId;
		// Group 1 is the question id with its optional loop prefix, and group 4 is the subquestion
		// number. Example: "L001q002s3" gives questId "L001q002" and sub "3".
		RE re = new RE("^((L\\d+)?q\\d+)(s(\\d+))?",RE.MATCH_CASEINDEPENDENT);
		if(re.match(quest) == false) throw new ScriptRunException(this,this.rq.RES.get("ims.script.ScriptJavaCall.invalidparam",quest));
		
		String questId = re.getParen(1);
    questId = innerIdLoopFix(questId);
		// test scope of question ID
		if(isAfter() == false && questId.equalsIgnoreCase(question.getQuestion().innerId) == false) {
			throw new ScriptRunException(this,this.rq.RES.get("ims.script.ScriptJavaCall.setans",quest));
		}
		
		String script = "_setChanged('"+questId+"');";
		// set question answer on client
		for(int i=0;i<s.length;i++) {
			if (sl!=null)
        sl.execMethod(question.getXMLScreenQuestion().getQuestion(), 
                      "set", new Object[] {s[i], quest});		
			
			// With a subquestion, values are prefixed with its number. "5" becomes "3s5" and "abc"
			// becomes 3s"abc". The caller's array is changed in place.
			if(re.getParen(4)!=null) {
				// check numeric & quote value
				if(new RE("^\\d+$").match(s[i])) s[i] = re.getParen(4)+"s"+s[i];
				else s[i] = re.getParen(4)+"s\""+s[i]+"\"";
			}
			setImpl.set(s[i],question,this);
		}
		// add script if not present
		if(containsClientScript(script) == false) addClientScript(script);
	}
	/**
	 * Returns number of answers in selected question
	 * @param param quest access (q001, L001q001)
	 */
	public int getQuestSize(String param) throws ScriptRunException {
		DebugMessage.println("("+param+");",1);

		// Any subquestion suffix is dropped, so "q3s2" counts the answers of "q3".
		RE re = new RE("^(L\\d+)?q\\d+",RE.MATCH_CASEINDEPENDENT);
		if(re.match(param) == false) throw new ScriptRunException(this,this.rq.RES.get("ims.script.ScriptJavaCall.invalidparam",param));
		// set ID for selecting
		param = re.getParen(0);
		param = innerIdLoopFix(param);
		
		if (sl!=null)
    sl.execMethod(question.getXMLScreenQuestion().getQuestion(), 
                  "size", new Object[] {param});		
			
		return getWebQuestionForInner(param).getAnswersCount();
	}

	/**
	 * Returns number of given answers in selected question
	 * @param param quest access (single open, double-opened,multiple and raw question)
	 */
	public int getQuestLen(String param) throws ScriptRunException {
		DebugMessage.println("("+param+");",1);
		RE re = new RE("^(L\\d+)?q\\d+(s\\d+)?",RE.MATCH_CASEINDEPENDENT);
		if(re.match(param) == false) throw new ScriptRunException(this,this.rq.RES.get("ims.script.ScriptJavaCall.invalidparam",param));
		// set ID for selecting
		param = re.getParen(0);
    param = innerIdLoopFix(param);
		
		if (sl!=null)
    sl.execMethod(question.getXMLScreenQuestion().getQuestion(), 
                  "len", new Object[] {param});		
			
		return isAnswerImpl.f_getAns(param).length;
	}

	/**
	 * Returns value of question answer status of any question given in inner id
	 * @param param quest access (lNNqMM<sNN>)
	 * @throws ScriptRunException
	 */
	public boolean getAW(String param) throws ScriptRunException {
		RE re = new RE("^(L\\d+)?q\\d+(s\\d+)?",RE.MATCH_CASEINDEPENDENT);
		if(re.match(param) == false) throw new ScriptRunException(this,this.rq.RES.get("ims.script.ScriptJavaCall.invalidparam",param));
		param = re.getParen(0);
    param = innerIdLoopFix(param);
		
		if (sl!=null)
    sl.execMethod(question.getXMLScreenQuestion().getQuestion(), 
                  "aw", new Object[] {param});		
			
		return isAnswerImpl.f_getAW(param);
	}

	/**
	 * Returns value of question does not know status of any question given in inner id
	 * @param param quest access (lNNqMM<sNN>)
	 * @throws ScriptRunException
	 */
	public boolean getNW(String param) throws ScriptRunException {
		RE re = new RE("^(L\\d+)?q\\d+(s\\d+)?",RE.MATCH_CASEINDEPENDENT);
		if(re.match(param) == false) throw new ScriptRunException(this,this.rq.RES.get("ims.script.ScriptJavaCall.invalidparam",param));
		param = re.getParen(0);
    param = innerIdLoopFix(param);
		
		if (sl!=null)
    sl.execMethod(question.getXMLScreenQuestion().getQuestion(), 
                  "nw", new Object[] {param});		
			
		return isAnswerImpl.f_getNW(param);
	}

	/**
	 * Returns value of question refused to answer status of any question given in inner id
	 * @param param quest access (lNNqMM<sNN>)
	 * @throws ScriptRunException
	 */
	public boolean getNK(String param) throws ScriptRunException {
		RE re = new RE("^(L\\d+)?q\\d+(s\\d+)?",RE.MATCH_CASEINDEPENDENT);
		if(re.match(param) == false) throw new ScriptRunException(this,this.rq.RES.get("ims.script.ScriptJavaCall.invalidparam",param));
		param = re.getParen(0);
		param = innerIdLoopFix(param);
		
		if (sl!=null)
    sl.execMethod(question.getXMLScreenQuestion().getQuestion(), 
                  "nk", new Object[] {param});		
			
		return isAnswerImpl.f_getNK(param);
	}

	/**
	 * Returns value of question answare as numeric value
	 * @param param quest access (lNNqMM<sNN>)
	 * @throws ScriptRunException
	 */
	public double getQuestVal(String param) throws ScriptRunException {
		RE re = new RE("^(L\\d+)?q\\d+(s\\d+)?",RE.MATCH_CASEINDEPENDENT);
		if(re.match(param) == false) throw new ScriptRunException(this,this.rq.RES.get("ims.script.ScriptJavaCall.invalidparam",param));
		param = re.getParen(0);
    param = innerIdLoopFix(param);
		
		if (sl!=null)
    sl.execMethod(question.getXMLScreenQuestion().getQuestion(), 
                  "val", new Object[] {param});		
			
		String[] ret = isAnswerImpl.f_getAns(param);
		// Only the first answer counts, parsed with nd(). No answers gives 0.0.
		if(ret.length > 0) return nd(ret[0]);
		return 0.0;
	}
	
	/**
	 * Returns answers of selected questions
	 * @param param source question as TYPE+INNER_ID+QUEST_ID (q004, L001q001)
	 */
	public String[] getQuestAns(String param, boolean sort) throws ScriptRunException {
		DebugMessage.println("("+param+", "+sort+");",1);

		RE re = new RE("^(L\\d+)?q\\d+(s\\d+)?",RE.MATCH_CASEINDEPENDENT);
		if(re.match(param) == false) throw new ScriptRunException(this,this.rq.RES.get("ims.script.ScriptJavaCall.invalidparam",param));
		// set ID for selecting
		param = re.getParen(0);
    param = innerIdLoopFix(param);
		
		if (sl!=null)
    sl.execMethod(question.getXMLScreenQuestion().getQuestion(), 
                  "ans", new Object[] {param});		
			
		if(sort) return isAnswerImpl.f_getAnsSort(param);
		else return isAnswerImpl.f_getAns(param);
	}
	
	/**
	 * Returns texts of answers selected questions
	 * @param param source question as TYPE+INNER_ID+QUEST_ID (q004, L001q001)
	 */
	public String[] getQuestTxt(String param, boolean sort) throws ScriptRunException {
		DebugMessage.println("("+param+", "+sort+");",1);

		RE re = new RE("^(L\\d+)?q\\d+(s\\d+)?",RE.MATCH_CASEINDEPENDENT);
		if(re.match(param) == false) throw new ScriptRunException(this,this.rq.RES.get("ims.script.ScriptJavaCall.invalidparam",param));
		// set ID for selecting
		param = re.getParen(0);
    param = innerIdLoopFix(param);
		
		if (sl!=null)
    sl.execMethod(question.getXMLScreenQuestion().getQuestion(), 
                  "txt", new Object[] {param});		
			
		if(sort) return isAnswerImpl.f_getTxtSort(param);
		else return isAnswerImpl.f_getTxt(param);		
	}
	
	/**
	 * Returns question type
	 * @param param source question as TYPE+INNER_ID+QUEST_ID (q004, L001q001)
	 */
	public String getQuestType(String param) throws ScriptRunException {
		DebugMessage.println("("+param+");",1);

		RE re = new RE("^(L\\d+)?q\\d+",RE.MATCH_CASEINDEPENDENT);
		if(re.match(param) == false) throw new ScriptRunException(this,this.rq.RES.get("ims.script.ScriptJavaCall.invalidparam",param));
		// set ID for selecting
		param = re.getParen(0);
    param = innerIdLoopFix(param);
		
		if (sl!=null)
    sl.execMethod(question.getXMLScreenQuestion().getQuestion(), 
                  "type", new Object[] {param});		
			
		return String.valueOf(getQuestionForInner(param).quest_type);		
	}
	
	/**
	 * Returns question title 
	 * @param param source question as TYPE+INNER_ID+QUEST_ID (q004, L001q001)
	 */
	public String getQuestTitle(String param) throws ScriptRunException {
		DebugMessage.println("("+param+");",1);

		// test quest
		RE re = new RE("^((L\\d+)?q\\d+)(s(\\d+))?",RE.MATCH_CASEINDEPENDENT);
		if(re.match(param) == false)  throw new ScriptRunException(this,this.rq.RES.get("ims.script.ScriptJavaCall.invalidparam",param));

		String questId = re.getParen(1);
		questId = innerIdLoopFix(questId);
		
		if (sl!=null)
    sl.execMethod(question.getXMLScreenQuestion().getQuestion(), 
                  "title", new Object[] {questId});		
			
		// A subquestion suffix is allowed only for match questions. It returns the text of the
		// answer with that code.
		if(re.getParen(3)!=null) {
			WebQuestion q = getWebQuestionForInner(questId);
			if(q instanceof WebMatchQuestion) {
				IMSAnswer ans = q.getAnswerForCode(Utility.StrToInt(re.getParen(4)));
				if(ans == null) throw new ScriptRunException(this,this.rq.RES.get("ims.script.ScriptJavaCall.title1",re.getParen(3),questId));
				return Utility.getInnerText(ans.text);
			} else throw new ScriptRunException(this,this.rq.RES.get("ims.script.ScriptJavaCall.title2",questId));
		}
		
		return Utility.getInnerText(getQuestionForInner(questId).text);

	}
	
	/**
	 * Returns text of given answercode in given question
	 * @param param source question and code (q004.1, L001q001s2.3)
	 */
    public String getTextForCode(String param) throws ScriptRunException {
		DebugMessage.println("("+param+");",1);
      // "L001q001s2.3" gives question "L001q001", subquestion "s2" and code "3". The code part is
      // required.
      RE re = new RE("^((L\\d+)?q\\d+)(s\\d+)?\\.(\\d+)", RE.MATCH_CASEINDEPENDENT);
      if (re.match(param) == false)
        throw new ScriptRunException(this, this.rq.RES.get("ims.script.ScriptJavaCall.invalidparam", param));

      String questId = re.getParen(1);
      String subId = re.getParen(3);
      String codeId = re.getParen(4);
      questId = innerIdLoopFix(questId);

      if (sl!=null)
    sl.execMethod(question.getXMLScreenQuestion().getQuestion(), 
                  "code", new Object[] {param});		
      
      return isAnswerImpl.getTxtForAns(questId + Utility.killNull(subId), codeId);
    }
	
	/**
	 * Sets global CADAS variable to new value. If variable is not existing 
	 * than new is created and set.
	 * @param name variable name
	 * @param val new value
	 * @throws ScriptRunException
	 */
	public void global(String name, double val) throws ScriptRunException {
		global(name,new Double(val));
	}
	
	/**
	 * Sets global CADAS variable to new value. If variable is not existing 
	 * than new is created and set.
	 * @param name variable name
	 * @param val new value
	 * @throws ScriptRunException
	 */
	public void global(String name, boolean val) throws ScriptRunException {
		global(name,new Boolean(val));
	}
	
	/**
	 * Sets global CADAS variable to new value. If variable is not existing 
	 * than new is created and set.
	 * @param name variable name
	 * @param val new value
	 * @throws ScriptRunException
	 */
	public void global(String name, int val) throws ScriptRunException {
		global(name,new Integer(val));
	}

	/**
	 * Sets global CADAS variable to new value. If variable is not existing 
	 * than new is created and set.
	 * @param name variable name
	 * @param val new value
	 * @throws ScriptRunException
	 */
	public void global(String name,Object val) throws ScriptRunException {
		if(name == null || val == null) throw new ScriptRunException(this,this.rq.RES.get("ims.script.ScriptJavaCall.global"));
		
		DebugMessage.println("(\""+name+"\", \""+val.toString()+"\");",1);
		
		if(sl!=null) sl.pubDeclare(question.getXMLScreenQuestion().getQuestion(), name, val);
		
		// interview_progress is always set as a variable. It goes into the initial globals only
		// when given as an Integer, so a double value is not kept there.
		if(name.equalsIgnoreCase("interview_progress")) {
			GlobalsImpl.putVar(rq,question, "interview_progress", val);
			if(val instanceof Integer) GlobalsImpl.getInitGlobals(rq).put("interview_progress",val);
		} 
		else if(name.equalsIgnoreCase("language")) {
			// language in form xx_XX
			RE re = new RE("([a-z]{2,2})_([A-Z]{2,2})");		
			// An empty language is ignored. Any other non-matching value throws
			// IllegalStateException, not ScriptRunException.
			if(val.equals("")) return;
			if(re.match(String.valueOf(val)) == false) {
				throw new IllegalStateException("Invalid language "+val);
			}
			 rq.setQuestionaireLang(new Locale(re.getParen(1),re.getParen(2)));
		}
		else {
			// Names already among the initial globals are overwritten there. All other names go
			// through putGlobal.
			if(GlobalsImpl.getInitGlobals(rq).containsKey(name)) {
				GlobalsImpl.getInitGlobals(rq).put(name, val);
			} else {
				GlobalsImpl.putGlobal(rq,question, name, val);
			}
		}
	}
	
	/**
	 * Count value of the interview progress as position of current screen
	 * among all screens of questionnaire.
	 * @return Value of cca progress in % (0-100)
	 */
	private double calcIntProgress() {
		int maxScreens;
    int current;

		try {
			maxScreens = this.iqs.getScreens().length;
      current = item.getItem().sequence;
      // For XML storage, the position follows the respondent's screen order. If that fails, the
      // item's own sequence number is kept.
      if(this.iqs instanceof IMSXmlQuestionaireStorage) {
        try {
          WebHashtable order = ScreenNavigation.getOrder(rq,iqs.getProject().getProject());
          current = ((IMSXmlQuestionaireStorage)iqs).getPxs().getSequence((XMLItem)item.getItem(),order);
        } catch (Exception e) {
          DebugMessage.println(e);
        }

      }
		} catch (Exception e) {
			DebugMessage.println(e);
			return 0;
		}

		// Position of the current screen among all screens. Example: screen 5 of 20 gives 25.0.
		return 100.0*current/maxScreens;
	}

	/**
	 * Returns value of private CADAS variable. Variable must be BOOLEAN
	 * @param name of private variable
	 * @throws ScriptRunException
	 */
	
	public boolean privBoolean(String name) throws ScriptRunException {
		Object ret = GlobalsImpl.getVar(rq,name);
		// Types must match exactly. A stored Integer does not satisfy privDouble, and a Double
		// does not satisfy privInt.
		if(ret instanceof Boolean) return ((Boolean)ret).booleanValue();
		throw new ScriptRunException(this,this.rq.RES.get("ims.script.ScriptJavaCall.privBoolean",name));
	}
	
	/**
	 * Returns value of private CADAS variable. Varaible must be INTEGER
	 * @param name of private variable
	 * @throws ScriptRunException
	 */
	public int privInt(String name) throws ScriptRunException {
		Object ret = GlobalsImpl.getVar(rq,name);
		if(ret instanceof Integer) return ((Integer)ret).intValue();
		throw new ScriptRunException(this,this.rq.RES.get("ims.script.ScriptJavaCall.privInt",name));
	}

	/**
	 * Returns value of private CADAS variable. Varaible must be NUMBER
	 * @param name of private variable
	 * @throws ScriptRunException
	 */
	public double privDouble(String name) throws ScriptRunException {
		Object ret = GlobalsImpl.getVar(rq,name);
		if(ret instanceof Double) return ((Double)ret).doubleValue();
		throw new ScriptRunException(this,this.rq.RES.get("ims.script.ScriptJavaCall.privDouble",name));
	}
	
	/**
	 * Returns value of private CADAS variable as object
	 * @param name of private variable
	 * @throws ScriptRunException
	 */
	public Object priv(String name) throws ScriptRunException {
		Object ret = GlobalsImpl.getVar(rq,name);
		if(ret == null) throw new ScriptRunException(this,this.rq.RES.get("ims.script.ScriptJavaCall.priv",name));
		return ret;
	}
	
	/**
	 * Returns value of PUBLIC CADAS variable
	 * @param name of variable
	 */
	private Object getPub(String name) {
		Object ret = GlobalsImpl.getPub(rq,rq.getProject().getProject().id, name);
		
		// These two names are always computed, and any stored public value is ignored.
		if(name.equalsIgnoreCase("interview_progress")) {
			return new Integer((int)Math.round(calcIntProgress()));
		}
		else if(name.equalsIgnoreCase("contact_length")) {
			try {
				WebHashtable init = GlobalsImpl.getInitGlobals(rq);
				// Built from the stored contact_date and contact_time, for example "2000-01-31
				// 14:05:00". Anything that fails to parse gives "00:00:00".
				String contact = init.get("contact_date")+" "+init.get("contact_time");
				Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(contact);
				return new SimpleDateFormat("HH:mm:ss").format(Utility.getTime(SystemClock.currentTimeMillis()-date.getTime()));
			}
			catch (Exception e) {
				DebugMessage.println(e);
				return "00:00:00";
			}
			
		}
		
		return ret;
	}
	
	/**
	 * Returns value of PUBLIC CADAS globals variable. Variable must be BOOLEAN
	 * @param name of variable
	 * @throws ScriptRunException
	 */
	public boolean pubBoolean(String name) throws ScriptRunException {
		Object ret = getPub(name);
		if(ret instanceof Boolean) return ((Boolean)ret).booleanValue();
		throw new ScriptRunException(this,this.rq.RES.get("ims.script.ScriptJavaCall.pubBoolean",name));
	}

	/**
	 * Returns value of PUBLIC CADAS globals variable. Variable must be INTEGER
	 * @param name of variable
	 * @throws ScriptRunException
	 */
	public int pubInt(String name) throws ScriptRunException {
		Object ret = getPub(name);
		if(ret instanceof Integer) return ((Integer)ret).intValue();
		throw new ScriptRunException(this,this.rq.RES.get("ims.script.ScriptJavaCall.pubInteger",name));
	}

	/**
	 * Returns value of PUBLIC CADAS globals variable. Variable must be NUMBER
	 * @param name of variable
	 * @throws ScriptRunException
	 */
	public double pubDouble(String name) throws ScriptRunException {
		Object ret = getPub(name);
		if(ret instanceof Double) return ((Double)ret).doubleValue();
		throw new ScriptRunException(this,this.rq.RES.get("ims.script.ScriptJavaCall.pubDouble",name));
	}
	
	/**
	 * Returns value of PUBLIC CADAS globals variable as array. Variable must be 
	 * array of object
	 * @param name of variable
	 * @throws ScriptRunException
	 */
	public Object pubArr(String name) throws ScriptRunException {
		Object ret = getPub(name);
		if(ret == null || !ret.getClass().isArray()) throw new ScriptRunException(this,this.rq.RES.get("ims.script.ScriptJavaCall.pubArr",name));
		return ret;
	}
	
	/**
	 * Returns value of PUBLIC CADAS variable as string
	 * @param name of variable
	 * @throws ScriptRunException
	 */
	public String pub(String name) throws ScriptRunException {
		Object ret = getPub(name);
		// A missing public variable reads as "", not as an error.
		if(ret==null) return "";
		return ret.toString();
	}

	/**
	 * Declares double export variable with given name.
	 * @param name variable name
	 * @throws ScriptRunException
	 */
	public void expvar(String name, double val) throws ScriptRunException {
		expvar(name,new Double(val));
	}
	
	/**
	 * Declares boolean export variable with given name.
	 * @param name variable name
	 * @throws ScriptRunException
	 */
	public void expvar(String name, boolean val) throws ScriptRunException {
		expvar(name,new Boolean(val));
	}
	
	/**
	 * Declares integer export variable with given name.
	 * @param name variable name
	 * @throws ScriptRunException
	 */
	public void expvar(String name, int val) throws ScriptRunException {
		expvar(name,new Integer(val));
	}
	
	/**
	 * Declares object export variable with given name.
	 * @param name variable name
	 * @throws ScriptRunException
	 */
	public void expvar(String name, Object val) throws ScriptRunException {
		DebugMessage.println("(\""+name+"\", \""+(val.getClass().isArray()?arrToStr(val):val.toString())+"\");",1);
		
		if(sl != null) sl.varDeclare(question.getXMLScreenQuestion().getQuestion(), name, val);
		GlobalsImpl.putVar(rq, question, name, val);
	}
	
	
	/**
	 * Set actual or other order of items in respondent context
	 * @param param array of items innerId
	 * @param questId inner id of folder or loop
	 */
	public void setOrder(String[] param, String questId) throws ScriptRunException {
		DebugMessage.println("("+questId+");",1);
    
		if (sl!=null)
    sl.execMethod(question.getXMLScreenQuestion().getQuestion(), 
                  "order", new Object[] {param, questId});		
  		
    
    // obtain folder
    try {
      // The inner id is resolved, then fetched again by id, so the XMLFolder check sees the full
      // folder or loop object.
      IMSItem item = iqs.getItemForInnerId(questId);
      if(item != null) item = iqs.getItemForId(item.id);
      if(item instanceof XMLFolder == false) throw new ScriptRunException(rq.RES.get("ims.script.FunCallSyntaxChecker.WTF4",questId,"order"));
      XMLFolder folder = (XMLFolder)item;
      
      HashMap screensIn = new HashMap();
      for(int i=0;i<folder.getScreenLength();i++) {
        XMLItem xi = folder.getScreen(i);
        screensIn.put(xi.innerId,xi);
      }
    
      // script item cannot be in folder
      IMSItem check = this.item.getItem();
      // Walks all ancestors of the script's own item. Reordering a folder that contains the
      // running screen is refused.
      while(check.parentId!=null) {
        if(check.parentId.equals(item.id)) throw new ScriptRunException(rq.RES.get("ims.script.ScriptJavaCall.notinfolder",questId));
        check = iqs.getItemForId(check.parentId);
      }
      
      ArrayList screens = new ArrayList();
      ArrayList loops = new ArrayList(); 
      for(int i=0;i<param.length;i++) {
        XMLItem ri = (XMLItem)screensIn.get(param[i]);
        if(ri == null ) {
          // try to find loop
          if(Utility.Str2Integer(param[i]) != null && folder instanceof XMLLoop) {
            XMLLoop loop = (XMLLoop)item;
            int sequence = Utility.Str2Integer(param[i]).intValue();
            XMLLoopElem xle = null;
            for(int s=0;s<loop.getLoopCount();s++) {
              if(loop.getLoopElements()[s].sequence == sequence) {
                xle = loop.getLoopElements()[s];
                break;
              }
            }
            if(xle!=null) {
              loops.add(xle.id);
            } else throw new ScriptRunException(rq.RES.get("ims.script.FunCallSyntaxChecker.WTF4",param[i],"order"));
          }
          else throw new ScriptRunException(rq.RES.get("ims.script.ScriptJavaCall.notinfolder",param[i]));
        }
        else
          screens.add(ri.id);
      }
      
      // set
			WebHashtable wh = new WebHashtable();
      // Stored as semicolon-joined ids under "SCREEN_<folder id>" and "ELEM_<folder id>".
      // getOrder() reads the same keys, so both methods must change together.
      if(screens.size()>0) wh.put("SCREEN_"+item.id,Utility.arrayToStr((String[])screens.toArray(new String[0]),";"));
      if(folder instanceof XMLLoop && loops.size()>0) wh.put("ELEM_"+item.id,Utility.arrayToStr((String[])loops.toArray(new String[0]),";"));
			ScreenNavigation.setOrder(rq,rq.getProject().getProject(),item.id,wh);
    } catch (ScriptRunException sre) {
      throw sre;
    } catch (Exception e) {
			DebugMessage.println(e);
		}
	}
	
	/**
	 * Return actual order of folder in respondent context.
	 * @param param inner id of folder or loop
	 */
	public String[] getOrder(String param) throws ScriptRunException {
		DebugMessage.println("("+param+");",1);
		RE re = new RE("^((L\\d+)?q\\d+)(s(\\d+))?",RE.MATCH_CASEINDEPENDENT);
		if(re.match(param) == false)  throw new ScriptRunException(this,rq.RES.get("ims.script.ScriptJavaCall.invalidparam",param));
		String innerId = re.getParen(1);
		if (sl!=null)
    sl.execMethod(question.getXMLScreenQuestion().getQuestion(), 
                  "order", new Object[] {innerId});		
			
		try {
      ArrayList ret = new ArrayList();
      
			IMSItem item = iqs.getItemForInnerId(innerId);
      XMLItem xmlScreen = ((IMSXmlQuestionaireStorage)iqs).getXMLScreen(item.id);
      if(xmlScreen.type=='L') {
        WebHashtable wh = ScreenNavigation.getOrder(rq,rq.getProject().getProject(),xmlScreen.id);
        String order = (String)wh.get("ELEM_"+xmlScreen.id);
        if(order!=null) {
          String[] items = (String[])Utility.extractValues(order,";").toArray(new String[0]);
          for(int i=0;i<items.length;i++) {
            XMLLoopElem xle = ((XMLLoop)xmlScreen).getLoop(items[i]);
            if(xle!=null) 
              ret.add(String.valueOf(xle.sequence));  
          }	
        }
      }
      if(xmlScreen.type=='L' || xmlScreen.type == 'F') {
        WebHashtable wh = ScreenNavigation.getOrder(rq,rq.getProject().getProject(),xmlScreen.id);
        String order = (String)wh.get("SCREEN_"+xmlScreen.id);
        if(order!=null) {
          String[] items = (String[])Utility.extractValues(order,";").toArray(new String[0]);
          for(int i=0;i<items.length;i++) {
            IMSItem ri = iqs.getItemForId(items[i]);
            if(ri!=null)
              ret.add(ri.innerId);
          }
        }
      } 
      else throw new ScriptRunException(rq.RES.get("ims.script.FunCallSyntaxChecker.WTF4",innerId,"order"));
      
			return (String[])ret.toArray(new String[0]);
		} catch (ScriptRunException sre) {
      throw sre;
    } catch (Exception e) {
			DebugMessage.println(e);
		}
		return new String[0];
	}

	/**
            * Reorder answers in question of respondent context. Valid for all types of single or multiple question and recodes as well (only associated answers)
   * @param what concatenation (dotted) of codes codes (innerId or QuestId of recodes => without prefix)
   * @param type order kind . i for answers, s for recodes
   */
  public void order(String[] what, String type) throws ScriptRunException {
		if (sl!=null) {
      if (type.equals("i")) 
        sl.execMethod(question.getXMLScreenQuestion().getQuestion(), 
                      "orderi", new Object[] {what});
      else
        sl.execMethod(question.getXMLScreenQuestion().getQuestion(), 
                      "orders", new Object[] {what});
		}
    // For type 'O' the order always applies to subquestions, whatever type is passed.
    if (question.getQuestion().quest_type == 'O') 
      type = "s";
    orderImpl.setOrder(what, type, question);
  }
	
	/**
	 * Randomization of answers in current question.
	 * @param what codes to randomize
	 * @param questId inner id of current question
	 * @throws ScriptRunException
	 */
	public void rand(String[] what, String questId) throws ScriptRunException {
		for(int i=0;i<what.length;i++) rand(what[i],questId);
	}
	
	/**
	 * Randomization of answers in current question.
	 * @param what codes to randomize
	 * @param questId inner id of current question
	 * @throws ScriptRunException
	 */
	public void rand(String what, String questId) throws ScriptRunException {
		DebugMessage.println("("+what+", "+questId+");",1);
		// add inner id if empty 
		if(questId == null) questId = question.getQuestion().innerId;
    questId = innerIdLoopFix(questId);
		
		if (sl!=null)
    sl.execMethod(question.getXMLScreenQuestion().getQuestion(), 
                  "rand", new Object[] {what, questId});
		
		// Only the current question can be randomized. For type 'O', the "i" codes are rewritten
		// to "s".
		if(questId.equalsIgnoreCase(question.getQuestion().innerId) == false) {
			throw new ScriptRunException(this,this.rq.RES.get("ims.script.ScriptJavaCall.rand",question.getQuestion().innerId));
		}
		if(question.getQuestion().quest_type == 'O') what = what.replace('i','s');
		randomImpl.setRand(what,question);
	}
	
	/**
	 * Set rotation of answers in current question
	 * @param what codes or limits. for example i003..i006
	 * 
	 * @param questId inner id of current question
	 */
	public void rotate(String[] what, String questId) throws ScriptRunException {
		for(int i=0;i<what.length;i++) rotate(what[i],questId);
	}
	
	/**
	 * Set rotation of answers in current question
	 * @param what codes or limits. for example i003..i006
	 * 
	 * @param questId inner id of current question
	 */
	public void rotate(String what, String questId) throws ScriptRunException {
		DebugMessage.println("("+what+", "+questId+");",1);
		// add inner id if empty
		if(questId == null) questId = question.getQuestion().innerId;
    questId = innerIdLoopFix(questId);
		
		if (sl!=null)
    sl.execMethod(question.getXMLScreenQuestion().getQuestion(), 
                  "rotate", new Object[] {what, questId});		
  		
		// Only the current question can be rotated. For type 'O', the "i" codes are rewritten to
		// "s".
		if(questId.equalsIgnoreCase(question.getQuestion().innerId) == false) {
			throw new ScriptRunException(this,this.rq.RES.get("ims.script.ScriptJavaCall.rotate",question.getQuestion().innerId));
		}
		
		if(question.getQuestion().quest_type == 'O') what = what.replace('i','s');
		rotateImpl.setRotate(what,question);
	}

	/**
	 * Set sort of answers in current question
	 * @param what codes or limits. for example i003..i006
   * 
	 * @param questId inner id of current question
   */
	public void sort(String[] what, String questId) throws ScriptRunException {
		for(int i=0;i<what.length;i++) sort(what[i],questId);
	}
	
	/**
	 * Set sort of answers in current question
	 * @param what codes or limits. for example i003..i006
   * 
	 * @param questId inner id of current question
	 */
	public void sort(String what, String questId) throws ScriptRunException {
		DebugMessage.println("("+what+", "+questId+");",1);
		// add inner id if empty
		if(questId == null) questId = question.getQuestion().innerId;
    questId = innerIdLoopFix(questId);
    
		if (sl!=null)
    sl.execMethod(question.getXMLScreenQuestion().getQuestion(), 
                  "sort", new Object[] {what, questId});		
  		
		// Only the current question can be sorted. Unlike rand and rotate, codes are not rewritten
		// for type 'O'.
		if(questId.equalsIgnoreCase(question.getQuestion().innerId) == false) {
			throw new ScriptRunException(this,this.rq.RES.get("ims.script.ScriptJavaCall.sort",question.getQuestion().innerId));
		}
		sortImpl.setSort(what,question);
	}
	
	public String barcode(String path, String bc) throws ScriptRunException {
		// Always throws, because this call is not available here.
		throw new ScriptRunException(RES.get("ims.script.FunCallSyntaxChecker.OnlyMobi","barcode"));
	}

	/**
	 * Alert messsage box onto user screen
	 * @param value value to be displayed
	 */
	public void alert(boolean value) {
		alert(String.valueOf(value));
	}
	
	/**
	 * Alert messsage box onto user screen
	 * @param value value to be displayed
	 */
	public void alert(double value) {
		alert(String.valueOf(value));
	}
	
	/**
	 * Alert messsage box onto user screen
	 * @param value value to be displayed
	 */
	public void alert(int value) {
		alert(String.valueOf(value));
	}
	
	/**
	 * Alert messsage box onto user screen
	 * @param message string(s) to be displayed
	 */
	public void alert(Object message) {
		if (sl!=null)
    sl.execMethod(question.getXMLScreenQuestion().getQuestion(), 
                  "alert", new Object[] {message});		
			
		// Arrays are flattened with arrToStr. Text is escaped before it goes into the JavaScript
		// string.
		if(message.getClass().isArray()) addClientScript("alert(\""+Utility.prepareStringToJS(arrToStr(message))+"\");");
		else addClientScript("alert(\""+Utility.prepareStringToJS(message.toString())+"\");");
	}
	
	/**
	 * Converts array to single string separated by comma
	 * @param arr
	 * @return String in one format
	 */
	private String arrToStr(Object arr) {
		// Nested arrays are wrapped in braces. {"a",{"b","c"}} gives "a, {b, c}". A null element
		// throws.
		String str="";
		for(int i=0;i<Array.getLength(arr);i++) {
			Object obj = Array.get(arr,i);
			if(obj.getClass().isArray()) str+="{"+arrToStr(obj)+"}";
			else str+=obj.toString();
			if(i<Array.getLength(arr)-1) str+=", ";
		}
		return str;
	}
	
	/**
         * Load answers for respondent from specified database
	 */
	public void loadAns(String db, String query, String questId) throws ScriptRunException {
		DebugMessage.println("("+db+", "+query+", "+questId+");",1);
		// add inner id if empty
		if(questId == null) questId = question.getQuestion().innerId;
    questId = innerIdLoopFix(questId);
    
		if (sl!=null)
    sl.execMethod(question.getXMLScreenQuestion().getQuestion(), 
                  "loadans", new Object[] {db, query, questId});		
			
		// Only the current question, and only types outside the list below, can be loaded from the
		// CSV database.
		if(questId.equalsIgnoreCase(question.getQuestion().innerId) == false) {
			throw new ScriptRunException(this,this.rq.RES.get("ims.script.ScriptJavaCall.loadans1",question.getQuestion().innerId));
		}
		if(question instanceof WebNumberQuestion
			|| question instanceof WebTextQuestion
			|| question instanceof WebProgressQuestion
			|| question instanceof WebImgMatchQuestion
			|| question instanceof WebImgMultipleQuestion
			|| question instanceof WebImgSingleQuestion
			|| question instanceof WebNumberSubQuestion
			|| question instanceof WebTextSubQuestion ) {
			throw new ScriptRunException(this,this.rq.RES.get("ims.script.ScriptJavaCall.loadans2",question.getQuestion().innerId));
		}
		iqs.getCSVDbImpl(engine,db).loadans(rq,query,this);		
	}
		
	/**
	 * Returns two dimensional array of values from CSV database table where 
	 * first columns is key, second value and so on
	 * @param db name db
	 * @param query where clause of SQL query
	 * @return two dimensional array with db content
	 * @throws ScriptRunException
	 */
	public String[][] loadDb(String db, String query) throws ScriptRunException {
		DebugMessage.println("("+db+", "+query+");",1);
		if (sl!=null)
    sl.execMethod(question.getXMLScreenQuestion().getQuestion(), 
                  "loaddb", new Object[] {db, query});

		return iqs.getCSVDbImpl(engine,db).loaddb(query,rq.getUser(),this);

	}
	//*************************************************************** HELPERS
	// get question for given innerId in respondent sence
	protected WebQuestion getWebQuestionForInner(String questId) throws ScriptRunException {
		// Lookups are cached for the life of this object, and entries are never removed. Keys are
		// matched exactly, so "Q1" and "q1" are cached separately.
		if(wqByInner.containsKey(questId)) return (WebQuestion)wqByInner.get(questId);
		
		WebQuestion ret = null;
		
		// The current question is returned as is, with no storage lookup, so its in-memory answers
		// are seen.
		if(questId.equalsIgnoreCase(question.getQuestion().innerId)) ret = question;
		else {
			try {
				ret = iqs.getQuestion(getQuestionForInner(questId).object,rq.getUser(),rq.getQuestionaireLang());
			} catch (Exception e) {
				throw new ScriptRunException(this,this.rq.RES.get("ims.script.ScriptJavaCall.notfound",questId));
			}
		}
	
		wqByInner.put(questId,ret);
		
		return ret;
	}
		
	// get question for given innerId in respondent sence
	protected IMSQuestion getQuestionForInner(String questId) throws ScriptRunException {
		if(qByInner.containsKey(questId)) return (IMSQuestion)qByInner.get(questId);
		
		IMSQuestion ret = null;
		try {
			ret = iqs.getQuestionForInnerId(questId);
			// Thrown inside the try, so a missing question is rethrown by the catch below as the
			// "notfoundreason" message.
			if(ret==null) throw new ScriptRunException(this,this.rq.RES.get("ims.script.ScriptJavaCall.notfound",questId));
			qByInner.put(questId,ret);
		} catch (Exception e) {
			throw new ScriptRunException(this,this.rq.RES.get("ims.script.ScriptJavaCall.notfoundreason",questId,e.getMessage()));
		}
		return ret;
	}
	
	// send given script to client side
	protected void addClientScript(String script) {
		// Scripts add up in the request content "client_script", and containsClientScript()
		// searches there. The new script alone is also passed to setClientScript.
		String s = (String)rq.getContent("client_script");
		if(s == null) s = "";
		s+=script+"\r\n";
		rq.addContent("client_script",s);
		setClientScript(script);
	}
	
	// is given script present
	protected boolean containsClientScript(String script) {
		String s = (String)rq.getContent("client_script");
		if(s==null) return false;
		if(s.indexOf(script)!=-1) return true;
		return false;
	}
	
	public String getVersion() {
		return "";
	}

	/**
	 * Plays the content of file given as parameter to the respondent.
   * @param fileName file name relative to project directory
         */
	public void play(String fileName) throws ScriptRunException {
		if (sl!=null)
    sl.execMethod(question.getXMLScreenQuestion().getQuestion(), 
                  "play", new Object[] {fileName});		
		
		// build final exec string
		String dir = engine.getEngine().getRealPath("/ims_virtual/projects/"+this.item.getItem().projectId+"/");
		// The file name is relative to the project folder. A missing file throws. In the editor
		// the call is only logged.
		File file = new File(dir,fileName);
		if(!file.exists()) throw new ScriptRunException(this,this.rq.RES.get("ims.script.ScriptJavaCall.play",fileName));
		
		try {
			if(engine.getEngine().isQet()) {
				DebugMessage.println("Play not supported for editor",3);
			} else {
				if (engine.getEngine().isCapi())
					new JMFPlayImpl(rq,iqs,engine).play(file);
				else
					
					new CtiPlayImpl(rq,iqs,engine).play(file);
			}
		} catch (Exception e) {
			DebugMessage.println(e);
		}
	}
	
	/**
         * rec
    *
	 * Starts recording answer of question given as parameter. When parameter is null
	 * question of running script is used.
	 */
	public void rec(String questionInnerId) throws ScriptRunException {
		WebQuestion quest = null;
		boolean onlyOneQuestion = true;
		// Without an argument, the current question is recorded with onlyOneQuestion true. A named
		// question sets it to false.
		if(questionInnerId!=null) {
			questionInnerId = innerIdLoopFix(questionInnerId);
			quest = getWebQuestionForInner(questionInnerId);
			onlyOneQuestion = false;
		} else {
			quest = this.question;
		}
		
		if (sl!=null)
    sl.execMethod(question.getXMLScreenQuestion().getQuestion(), 
                  "rec", new Object[] {questionInnerId});		
			
		try {
			// Recording needs an interviewed address and export storage. Otherwise, and on any
			// error, the call does nothing.
			if (!(rq.getContent("interviewedId") instanceof IMSAddress)) return;
			if(!engine.storeExportData( rq.getSite())) return;
			IMSAddress address = (IMSAddress)rq.getContent("interviewedId");
			if(engine.getRecordQuestionImpl(iqs.getProject())!=null) {
				engine.getRecordQuestionImpl(iqs.getProject()).start(
          address.projectId, quest.getQuestion(), onlyOneQuestion,new Terminal(rq), address, "audio.x_gsm");
			}
		} catch (Exception e) {
			DebugMessage.println(e);
		}
	}

	/**
         * stop
    *
	 * Stops recording.
	 */
	public void stop(String questionInnerId) throws ScriptRunException {
		if (sl!=null)
    sl.execMethod(question.getXMLScreenQuestion().getQuestion(), 
                  "stop", new Object[] {questionInnerId});		
			
		try {
			if(!engine.storeExportData( rq.getSite())) return;
			if(engine.getRecordQuestionImpl(iqs.getProject())!=null) {
				engine.getRecordQuestionImpl(iqs.getProject()).stop(new Terminal(rq));
			}
	    } catch (Exception e) {
   			DebugMessage.println(e);
		}
	}
	
	/**
	 * Returns meta information for array variable: [min/max value, size, ...]	
	 */
	public int variableMetadataI(Object var, String prop) throws ScriptRunException {
		// Only "size" is supported. var must be an object array such as String[], because
		// primitive arrays fail the cast.
		if(prop.equals("size") && var.getClass().isArray()) return vmdSizeDelegate(var);
		throw new ScriptRunException(this,this.rq.RES.get("ims.script.ScriptJavaCall.mdi",prop));
	}

	/**
	 * Returns meta information for array variable: [min/max value, size, ...]	
	 */
	public double variableMetadataD(Object var, String prop) throws ScriptRunException {
		if(!(prop.equals("min") || prop.equals("max")) || !var.getClass().isArray())  
			throw new ScriptRunException(this,this.rq.RES.get("ims.script.ScriptJavaCall.mdi",prop));
		return vmdBoundsDelegate(var,prop);
	}
	
	/** Iterate over array and return min or max value if array contains numeric values */
	private double vmdBoundsDelegate(Object var, String prop) {
		Object[] a = (Object[])var;
		// Elements must be String or String[]. Entries that are not numbers are ignored. If none
		// are numeric, max returns -Double.MAX_VALUE and min returns Double.MAX_VALUE.
		double max = -Double.MAX_VALUE;
		double min = Double.MAX_VALUE;
		for(int i=0;i<a.length;i++) {
			if(a[i].getClass().isArray()) {
				String[] s = (String[])a[i];
				for(int j=0;j<s.length;j++) {
					try {
						double d = Double.parseDouble(s[j]);
						max = Math.max(d,max);
						min = Math.min(d,min);
					}
					catch (NumberFormatException e) {}
				}
			} else {
				try {
					double d = Double.parseDouble((String)a[i]);
					max = Math.max(d,max);
					min = Math.min(d,min);
				}
				catch (NumberFormatException e) {}
			}
		}
		if(prop.equals("max")) return max;
		return min;
	}
	
	/** Returns array size */
	private int vmdSizeDelegate(Object var) {
		return ((Object[])var).length;
	}
	
	/** fix inner id for questions in repeater or loops*/
	private String innerIdLoopFix(String questInnerId) {
    try {
      // Only ids containing "L0" (any case) are adjusted to the current loop pass. "q5" comes back
      // unchanged. On error the id is used as given.
      if(questInnerId.toUpperCase().indexOf("L0") == -1) return questInnerId;
      return IsAnswerImpl.currentLoopFix(this.question.getQuestion().innerId,questInnerId);
    } catch (Exception e) {
      DebugMessage.println(e);
      return questInnerId;
    }
	}
	
	// --- InesAPI ---
  /**
         *  Calls authorisation of INES 2 CADAS web service module, if the module is present.
                 
    @param server server address
   */
	public void authorisation(String server) throws ScriptRunException,ScriptBreakException {
		if (sl!=null)
    sl.execMethod(question.getXMLScreenQuestion().getQuestion(), 
                  "authorisation",new Object[]{server});		

		try {
			// The class is loaded by name, so this works only when that module is on the class
			// path. Otherwise the call ends in a ScriptRunException.
			Class clazz = getClass().getClassLoader().loadClass("ims.ines.ws.InesScriptImpl");
			
			Constructor constructor = clazz.getConstructor(new Class[] {ScriptJavaCall.class});
			Object inesImpl = constructor.newInstance(new Object[] {this});
			
			Method method = clazz.getMethod("authorisation",new Class[] {String.class});
			method.invoke(inesImpl,new Object[] {server});
		} catch(ClassNotFoundException nfe) {
			throw new ScriptRunException("INES 2 CADAS WebService module not present !");
		} catch (Throwable e) {
			// Reflection wraps errors from the target. Unwrapping lets script break and run
			// exceptions pass through unchanged.
			if(e instanceof InvocationTargetException) e = ((InvocationTargetException)e).getCause();
			if(e instanceof ScriptRunException) throw (ScriptRunException)e;
			if(e instanceof ScriptBreakException) throw (ScriptBreakException)e;
			DebugMessage.println(e);
			throw new ScriptRunException(e.getMessage());
		}				
	}
	
	/**
         * Calls finalisation of INES 2 CADAS web service module, if the module is present.
    
    @param server server address
   */
	public void finalisation(String server) throws ScriptRunException,ScriptBreakException {
		if (sl!=null)
    sl.execMethod(question.getXMLScreenQuestion().getQuestion(), 
                  "finalisation",new Object[]{server});		

		try {
			Class clazz = getClass().getClassLoader().loadClass("ims.ines.ws.InesScriptImpl");
			
			Constructor constructor = clazz.getConstructor(new Class[] {ScriptJavaCall.class});
			Object inesImpl = constructor.newInstance(new Object[] {this});
			
			Method method = clazz.getMethod("finalisation",new Class[] {String.class});
			method.invoke(inesImpl,new Object[] {server});
		} catch(ClassNotFoundException nfe) {
			throw new ScriptRunException("INES 2 CADAS WebService module not present !");
		} catch (Throwable e) {
			if(e instanceof InvocationTargetException) e = ((InvocationTargetException)e).getCause();
			if(e instanceof ScriptRunException) throw (ScriptRunException)e;
			if(e instanceof ScriptBreakException) throw (ScriptBreakException)e;
			DebugMessage.println(e);
			throw new ScriptRunException(e.getMessage());
		}				
	}
	// --- end of InesAPI 
	
/**
 * imitate "break" behavior of xfe
 */
	
  public void breakTo(String folderId) throws ScriptRunException, ScriptGoException {
    DebugMessage.println("("+folderId+");",1);
    if(folderId!=null) folderId = innerIdLoopFix(folderId);
		if (sl!=null)
    sl.execMethod(question.getXMLScreenQuestion().getQuestion(), 
                  "break", (folderId==null)?new Object[] {}:new Object[]{folderId});
    
    try {
      // skip questions of current screen
      if(!isAfter()) {
        WebQuestion[] quests = getQuestionsForItem();
        for(int i=0;i<quests.length;i++) {
          skip(new String[0],quests[i].getQuestion().innerId);
        }
      }

      // continue
      if(folderId!=null) {
        IMSItem fi = null;
        IMSItem check = this.item.getItem();
        while(check.parentId!=null) {
          check = iqs.getItemForId(check.parentId);
          if(check.innerId.equals(folderId)) { fi = check; break; }
        }
        if(fi==null) throw new ScriptRunException(this,rq.RES.get("ims.script.FunCallSyntaxChecker.WTF1",folderId,"break"));
        XMLFolder xf = (XMLFolder)fi;
        DebugMessage.println("break for folder "+xf.getInnerId(),1);
        WebHashtable order = ScreenNavigation.getOrder(rq,rq.getProject().getProject().id);
        IMSItem next = iqs.getPrevNextItem(fi,true,order);
        DebugMessage.println("next after "+xf.getInnerId()+" "+(next==null?"null":next.innerId),1);
        if(next==null) { goToEnd(); return; }
        WebItem wi = iqs.getScreen(next.site+next.launch,rq.getUser(),rq.getQuestionaireLang());
        throw new ScriptGoException(wi,null);
      }
      XMLItem xi = (XMLItem)this.item.getItem();
      // A break without a folder needs a parent. A loop parent moves to the next loop element, and
      // any other parent is cast to XMLFolder and left.
      if(xi.parentId == null) throw new ScriptRunException(this,rq.RES.get("ims.script.FunCallSyntaxChecker.WTF1",folderId,"break"));
      IMSItem fi = iqs.getItemForId(xi.parentId);
      if(fi instanceof XMLLoop) {
        // loop check
        XMLLoop xl = (XMLLoop)fi;
        DebugMessage.println("break for loop "+xl.getInnerId(),1);
        XMLVirtItem vi = (XMLVirtItem)item.getItem();
        XMLLoopElem le = vi.getLoopElem();
        DebugMessage.println("break for loop elem "+le.sequence,1);
        WebHashtable order = ScreenNavigation.getOrder(rq,rq.getProject().getProject().id);
        
        // get next item      
        while(vi.getLoopElem().sequence == le.sequence) {
          IMSItem ni = iqs.getPrevNextItem(vi,true,order);
          XMLItem next = ((IMSXmlQuestionaireStorage)iqs).getXMLScreen(ni.id);
          System.out.println("next "+next.innerId);
          if(next instanceof XMLVirtItem == false) {
            DebugMessage.println("This is the last loop elem in "+xl.getInnerId(),1);
            WebItem wi = iqs.getScreen(next.site+next.launch,rq.getUser(),rq.getQuestionaireLang());
            // The jump lands on the screen's first question, or on the screen itself when it has
            // no questions.
            throw new ScriptGoException(wi,(next.getQuests().length==0)?null:next.getQuests()[0].getInnerId());
          } else vi = (XMLVirtItem)next;
        }
        DebugMessage.println("next loop screen "+vi.getInnerId(),1);
        WebItem wi = iqs.getScreen(vi.site+vi.launch,rq.getUser(),rq.getQuestionaireLang());
        throw new ScriptGoException(wi,(vi.getQuests().length==0)?null:vi.getQuests()[0].getInnerId());
      }
      
      XMLFolder xf = (XMLFolder)fi;
      DebugMessage.println("break for folder "+xf.getInnerId(),1);
      WebHashtable order = ScreenNavigation.getOrder(rq,rq.getProject().getProject().id);
      IMSItem next = iqs.getPrevNextItem(fi,true,order);
      DebugMessage.println("next after "+xf.getInnerId()+" "+(next==null?"null":next.innerId),1);
      if(next != null) {
        WebItem wi = iqs.getScreen(next.site+next.launch,rq.getUser(),rq.getQuestionaireLang());
        throw new ScriptGoException(wi,null);
      }
      goToEnd();
    } catch (ScriptGoException e) {
      throw e;
    }
    catch (Exception e) {
      DebugMessage.println(e);
      throw new ScriptRunException(this,rq.RES.get("ims.script.ScriptJavaCall.notfoundreason",folderId,e.getMessage()));
    }
  }
	
	
	public void setText(String lblId, int txt){ setText(lblId,String.valueOf(txt)); }
	
	public void setText(String lblId, String txt){ 
		DebugMessage.println("lbl="+lblId+", txt="+txt,1);
	}
	
	public String getText(String lblId){ 
		return ""; 
	}
	
	/**
	 * Always true, and no dialog is shown here.
	 */
	public boolean confirm(String str){ 
		return true; 
	}
	
	public String prompt(String text, String value){ 
		// Returns the given default without asking.
		return value; 
	}
}
