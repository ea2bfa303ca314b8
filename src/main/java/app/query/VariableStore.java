/*
 * Stores named VariableSlot values in a map keyed by lowercase name, plus static tables that map
 * underscore-wrapped system names to variable names. setValue is the main write path: a dotted key
 * is parsed into a QualifiedRange that targets one variable (kind 1), every variable whose name is
 * a prefix followed by a digit suffix (kind 2), or each existing name formatted over a numeric
 * range (kind 3). aggregate, collectNamesFiltered and collectNames walk the same two
 * multi-variable shapes to count, sum, average, pick one value or gather values. resolveAlias and
 * resolveFileAlias find nothing until initAliases has run.
 */
package app.query;

import app.names.TextUtils2;
import app.text2.StringUtil;
import app.text2.TextHelper;
import com.calralix.core.def.RunMacro;
import com.calralix.core.run.CRunStack;
import com.calralix.core.util.CStringArray;
import com.calralix.core.util.VArray;
import com.calralix.core.util.VData;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class VariableStore implements RunMacro {
	/**
	 * Maps lowercase name to slot, while slot.key keeps the spelling used when the slot was
	 * created.
	 */
	private HashMap vars = new HashMap();
	
	/**
	 * Filled once by initAliases, with lowercase keys and targets.
	 */
	public static HashMap aliases = new HashMap(), fileAliases = new HashMap();

	/**
	 * Only names starting with '_' are looked up, case-insensitively; anything else, or an unknown
	 * name, gives null. For example "_USRID_" gives "userid" once initAliases has run.
	 */
	public static String resolveAlias(String key){
		if(key == null || StringUtil.isEmptyString(key) || key.charAt(0) != '_')
		    return null;
		return (String)aliases.get(key.toLowerCase());
	}
	public HashMap getVars() { return vars; }
	public void clearVars() { vars.clear(); }
	public boolean execute(String key, VArray values) { return execute(key, values,false); }
	public static String resolveFileAlias(String key){
		if(key == null || StringUtil.isEmptyString(key) || key.charAt(0) != '_')
		    return null;
		return (String)fileAliases.get(key.toLowerCase());
	}	
    /**
     * Merges the source entries in, replacing same-named entries and keeping the others; each
     * entry gets a new VariableSlot built from the source slot.
     */
    public void copyVars(VariableStore src){
        Iterator it = src.vars.entrySet().iterator();
    	while(it.hasNext()){
    		Map.Entry e = (Map.Entry)it.next();
    		vars.put(((String)e.getKey()).toLowerCase(), new VariableSlot((VariableSlot)e.getValue()));		
    	}
    }
	public VariableStore() { vars = new HashMap(); }
	/**
	 * Unlike copyVars, this clears existing entries first, so the result holds only the source's
	 * names.
	 */
	public void copyFrom(VariableStore src){
		clearVars();
        Iterator it = src.vars.entrySet().iterator();
    	while(it.hasNext()){
    		Map.Entry e = (Map.Entry)it.next();
    		vars.put(((String)e.getKey()).toLowerCase(), new VariableSlot((VariableSlot)e.getValue()));		
    	}
	}
	public VariableStore(VariableStore other){ copyFrom(other); }
	/**
	 * Each stack entry goes through setValue with mode 1, so dotted keys expand to ranges here
	 * too.
	 */
	public void runStack(CRunStack urs) {
		for(int i = 0;i < urs.getCount();i++){
			VariableSlot us = (VariableSlot)urs.get(i);
			setValue(us.key, us.data);
		}
	}
	/**
	 * Creates the variable if it is missing, then hands the array to the slot.
	 */
	public boolean execute(String key, VArray values, boolean arrayMode) {
		VariableSlot slot = getOrCreate(key);
		return slot != null && slot.setArray(values,arrayMode);
	}

    /**
     * Lowercases the key to match how entries are stored; a null key throws NullPointerException.
     */
    public VariableSlot find(String key) { return (VariableSlot) vars.get(key.toLowerCase()); }

    public VData getValue(String key) {
		VariableSlot slot = find(key);
		return slot == null ? VData.Empty() : slot.data;
	}
	/**
	 * The type code selects the result: 0x31 count, 0x38 non-empty count, 0x32/0x36 sum, 0x33 sum
	 * over count, 0x39 sum over non-empty count, 0x34/0x35/0x37 one chosen value, 0x3a/0x3b
	 * list.stdDev over all or non-empty values.
	 */
	public VData aggregate(int type,QualifiedRange selection) {
		int kind = ((QualifiedRange)selection).kind;
		// Kind 2 matches keys that start with the prefix, ignoring case, and continue with digits;
		// prefix "amt" matches "amt1" and "AMT12" but not "amtx".
		if (kind == 2) {
			int cnt = 0;
			int valid = 0;
			VArray list = new VArray();
			VData best = new VData();
			String prefix = ((QualifiedRange)selection).simpleName;
			int len = prefix.length();
			Iterator it = vars.entrySet().iterator();
			while(it.hasNext()){
			    Map.Entry e = (Map.Entry)it.next();			
				if(StringUtil.regionNotEqualsIgnoreCase(((VariableSlot)e.getValue()).key, prefix, len))
					continue;
				if(!TextUtils2.isDigits(StringUtil.substringFrom(((VariableSlot)e.getValue()).key, len)))
					continue;
				cnt++;
				if(!StringUtil.isEmptyData(((VariableSlot)e.getValue()).data)) valid++;
				// Sums include empty values, which still count toward cnt. If three matches add up
				// to 12 and two are non-empty, 0x33 yields 4 and 0x39 yields 6.
				if (type == 0x32 || type == 0x36 || type == 0x33 
					|| type == 0x39) {
					best.operatorInc(((VariableSlot)e.getValue()).data.getDouble());
				} else if ((cnt == 1 && (type == 0x34 || type == 0x35 || 0x37 ==type)) || (type == 0x34 && ((VariableSlot)e.getValue()).data.operatorSmaller(best))
					|| (type== 0x35 && ((VariableSlot)e.getValue()).data.operatorBigger(best))) {					
					// The first match seeds best for 0x34, 0x35 and 0x37; later matches replace it
					// when operatorSmaller (0x34) or operatorBigger (0x35) holds against best.
					best = ((VariableSlot)e.getValue()).data;
				}	else if (type==0x37 && !StringUtil.isEmptyData(((VariableSlot)e.getValue()).data)) {
					// 0x37 ignores empty values and replaces best only while best is empty or the
					// new value is operatorSmaller, so an empty first match gives way to the first
					// non-empty one.
					if (!StringUtil.isEmptyData(best) && !((VariableSlot)e.getValue()).data.operatorSmaller(best))
						continue;
					best = ((VariableSlot)e.getValue()).data;
				} else if (type == 0x3a || (type==0x3b && !StringUtil.isEmptyData(((VariableSlot)e.getValue()).data))) {
					list.pushData(((VariableSlot)e.getValue()).data);
				}
			}
			// Types without a special result here (sums, 0x34, 0x35, 0x37) return best, and an
			// unused best is a fresh VData.
			if (type == 0x31)
				return new VData(cnt);
			else if (type==0x38)
				return new VData(valid);
			else if (type == 0x33)
				return new VData(cnt > 0 ? best.getDouble() / cnt : 0);
			else if (type==0x39)
				return new VData(valid > 0 ? best.getDouble() / valid : 0);
			else if (type == 0x3a || type==0x3b)
				return list.stdDev();
			return best;

		} else if (kind == 3) {
			int cnt = 0;
			int valid = 0;
			VArray list = new VArray();
			VData best = new VData();
			// Kind 3 formats a name for each number from digits to rangeStart inclusive; with
			// format "%s%d", name "amt" and bounds 1 to 3 it visits amt1, amt2 and amt3. Names
			// that do not exist are skipped and are not counted.
			for (int v = ((QualifiedRange)selection).digits; v <= ((QualifiedRange)selection).rangeStart; v++) {
			    VariableSlot slot = (VariableSlot) vars.get((String.format(((QualifiedRange)selection).format, ((QualifiedRange)selection).simpleName, new Integer(v)).toLowerCase()));
				if (slot == null)
					continue;
				cnt++;
				if(!StringUtil.isEmptyData(slot.data)) valid++;
				if (type == 0x32 || type == 0x36 || type == 0x33 || type == 0x39) {
					best.operatorInc(slot.data);
				} else if ((cnt == 1 && (type == 0x34 || type == 0x35 || type==0x37)) || (type == 0x34 && slot.data.operatorSmaller(best))
					|| (type== 0x35 && slot.data.operatorBigger(best))) {					
					best = slot.data;
				} else if (type==0x37 && !StringUtil.isEmptyData(slot.data)) {
					if (!StringUtil.isEmptyData(best) && !slot.data.operatorSmaller(best))
						continue;
					best = slot.data;
				} else if (type == 0x3a || (type == 0x3b && !StringUtil.isEmptyData(slot.data)))
					list.pushData(slot.data);
			}
			if (type==0x31)
				return new VData(cnt);
			else if (type == 0x38)
				return new VData(valid);
			else if (type == 0x33)
				return new VData(cnt > 0 ? best.getDouble() / cnt : 0);
			else if (type==0x39)
				return new VData(valid > 0? best.getDouble() / valid : 0);
			else if (type == 0x3a || type==0x3b)
				return list.stdDev();
			return best;
		}
		// Any other kind, such as a single variable, yields a fresh VData.
		return new VData();
	}	
	
	/**
	 * Appends the key and value of each matching variable to the parallel names and values arrays.
	 * Empty values are skipped for 0x37, 0x38, 0x39 and 0x3b, and keys already in names are
	 * skipped so repeated calls do not duplicate entries.
	 */
	public void collectNamesFiltered(int type,QualifiedRange selection, CStringArray names, VArray values) {
		int kind = ((QualifiedRange)selection).kind;
		if (kind == 2) {
			String prefix = ((QualifiedRange)selection).simpleName;
			int len = prefix.length();
			Iterator it = vars.entrySet().iterator();
			while(it.hasNext()){
			    Map.Entry e = (Map.Entry)it.next();
				if (StringUtil.regionNotEqualsIgnoreCase(((VariableSlot)e.getValue()).key, prefix, len))
					continue;
				if(!TextUtils2.isDigits(StringUtil.substringFrom(((VariableSlot)e.getValue()).key, len)))
					continue;
				if((type==0x38 || type==0x39 || type==0x37 || type==0x3b) && StringUtil.isEmptyData(((VariableSlot)e.getValue()).data)) continue;
				if(TextHelper.indexOf(names, ((VariableSlot)e.getValue()).key) >= 0) continue;
				names.appendElement(((VariableSlot)e.getValue()).key);
				values.pushData(((VariableSlot)e.getValue()).data);
			}
		} else if (kind == 3) {
			for (int n = ((QualifiedRange)selection).digits; n <= ((QualifiedRange)selection).rangeStart; n++) {
				String key = String.format(((QualifiedRange)selection).format, ((QualifiedRange)selection).simpleName, new Integer(n));
				VariableSlot slot = (VariableSlot) vars.get(key.toLowerCase());
				if (slot == null)
					continue;
				if((type==0x38 || type==0x39 || type==0x37 || type==0x3b) && StringUtil.isEmptyData(slot.data)) continue;
				if(TextHelper.indexOf(names,slot.key) >= 0) continue;				
				names.appendElement(slot.key);
				values.pushData(slot.data);
			}
		}
	}
	
	/**
	 * Gathers only for 0x3a (all values) or 0x3b (non-empty values); any other type adds nothing.
	 */
	public void collectNames(int type,QualifiedRange selection, CStringArray names, VArray values) {
		int kind = ((QualifiedRange)selection).kind;
		if (kind == 2) {
			String prefix = ((QualifiedRange)selection).simpleName;
			int len = prefix.length();
			Iterator it = vars.entrySet().iterator();
			while(it.hasNext()){
			    Map.Entry e = (Map.Entry)it.next();
				if (StringUtil.regionNotEqualsIgnoreCase(((VariableSlot)e.getValue()).key, prefix, len))
					continue;
				if(!TextUtils2.isDigits(StringUtil.substringFrom(((VariableSlot)e.getValue()).key, len)))
					continue;
				if(type!=0x3a && (type!=0x3b || StringUtil.isEmptyData(((VariableSlot)e.getValue()).data))) continue;
				if(TextHelper.indexOf(names, ((VariableSlot)e.getValue()).key) >= 0) continue;
				names.appendElement(((VariableSlot)e.getValue()).key);
				values.pushData(((VariableSlot)e.getValue()).data);
			}
		} else if (kind == 3) {
			for (int n = ((QualifiedRange)selection).digits; n <= ((QualifiedRange)selection).rangeStart; n++) {
				String key = String.format(((QualifiedRange)selection).format, ((QualifiedRange)selection).simpleName, new Integer(n));
				VariableSlot slot = (VariableSlot) vars.get(key.toLowerCase());
				if (slot == null)
					continue;
				if(type!=0x3a && (type!= 0x3b || StringUtil.isEmptyData(slot.data))) continue;
				if(TextHelper.indexOf(names,slot.key) >= 0) continue;				
				names.appendElement(slot.key);
				values.pushData(slot.data);
			}
		}
	}	
	
	/**
	 * Runs once, guarded by aliases being non-empty, and fills fileAliases in the same call;
	 * targets are lowercased so they match the keys in vars.
	 */
	public static void initAliases(){
		if(aliases.size() > 0) return;
			aliases.put("_USRID_".toLowerCase(), "UserID".toLowerCase());
			aliases.put("_USRNAME_".toLowerCase(), "UserName".toLowerCase());
			aliases.put("_GRPID1_".toLowerCase(), "GroupID1".toLowerCase());
			aliases.put("_GRPID2_".toLowerCase(), "GroupID2".toLowerCase());
			aliases.put("_GRPID3_".toLowerCase(), "GroupID3".toLowerCase());
			aliases.put("_GRPID4_".toLowerCase(), "GroupID4".toLowerCase());
			aliases.put("_COMPANY_".toLowerCase(), "CompanyID".toLowerCase());
			aliases.put("_SITE_".toLowerCase(), "SiteID".toLowerCase());
			aliases.put("_PRINTER_".toLowerCase(), "Printer".toLowerCase());
			aliases.put("_HTTPPARAM_".toLowerCase(), "HttpParam".toLowerCase());
			aliases.put("_DUMPKEY_".toLowerCase(), "DumpKey".toLowerCase());
			aliases.put("_ACCYEAR_".toLowerCase(), "AccYear".toLowerCase());
			aliases.put("_ACCYNO_".toLowerCase(), "AccYearNo".toLowerCase());
			aliases.put("_ACCYM01_".toLowerCase(), "AccYM01".toLowerCase());
			aliases.put("_ACCYM12_".toLowerCase(), "AccYM12".toLowerCase());
			aliases.put("_VAT_".toLowerCase(), "VAT".toLowerCase());
			aliases.put("_OPTID_".toLowerCase(), "OptionID".toLowerCase());
			// From here on each name maps to itself.
			aliases.put("_OS_".toLowerCase(), "_OS_".toLowerCase());
			aliases.put("_OSVERSION_".toLowerCase(), "_OSVERSION_".toLowerCase());
			aliases.put("_MIAPSVERSION_".toLowerCase(), "_MIAPSVERSION_".toLowerCase());
			aliases.put("_DEBUG_".toLowerCase(), "_DEBUG_".toLowerCase());
			aliases.put("_PRODUCTMODEL_".toLowerCase(), "_PRODUCTMODEL_".toLowerCase());
			aliases.put("_MANUFACTURER_".toLowerCase(), "_MANUFACTURER_".toLowerCase());
			aliases.put("_DEVICEID_".toLowerCase(), "_DEVICEID_".toLowerCase());
			aliases.put("_APPNAME_".toLowerCase(), "_APPNAME_".toLowerCase());
			aliases.put("_LOCALLANGUAGE_".toLowerCase(), "_LOCALLANGUAGE_".toLowerCase());
			aliases.put("_PHONENO_".toLowerCase(), "_PHONENO_".toLowerCase());
			aliases.put("_GCMID_".toLowerCase(), "_GCMID_".toLowerCase());
			aliases.put("_FCMID_".toLowerCase(), "_FCMID_".toLowerCase());
			aliases.put("_IMEI_".toLowerCase(), "_IMEI_".toLowerCase());
			aliases.put("_IMSI_".toLowerCase(), "_IMSI_".toLowerCase());
			aliases.put("_MACADDR_".toLowerCase(), "_MACADDR_".toLowerCase());
			aliases.put("_ANDROIDID_".toLowerCase(), "_ANDROIDID_".toLowerCase());
			aliases.put("_NOTIFY_".toLowerCase(), "_NOTIFY_".toLowerCase());
			aliases.put("_CUSTOM_".toLowerCase(), "_CUSTOM_".toLowerCase());
			aliases.put("_MOBILE_".toLowerCase(), "_MOBILE_".toLowerCase());
			aliases.put("_HTTPHEADER_".toLowerCase(), "_HTTPHEADER_".toLowerCase());
			fileAliases.put("_FULLPATH_".toLowerCase(),"FullPath".toLowerCase());
			fileAliases.put("_FILEPATH_".toLowerCase(),"FilePath".toLowerCase());
			fileAliases.put("_FILENAME_".toLowerCase(),"FileName".toLowerCase());
			fileAliases.put("_FILETITLE_".toLowerCase(),"FileTitle".toLowerCase());
			fileAliases.put("_FILETYPE_".toLowerCase(),"FileType".toLowerCase());
			fileAliases.put("_YMD_".toLowerCase(), "Date".toLowerCase());
			fileAliases.put("_TIME_".toLowerCase(), "Time".toLowerCase());
			fileAliases.put("_YEAR_".toLowerCase(), "Year".toLowerCase());
			fileAliases.put("_MONTH_".toLowerCase(), "Month".toLowerCase());
			fileAliases.put("_DAY_".toLowerCase(), "Day".toLowerCase());
			fileAliases.put("_YM_".toLowerCase(),"YearMonth".toLowerCase());
			fileAliases.put("_MD_".toLowerCase(),"MonthDay".toLowerCase());
			// These targets begin with '@', unlike the earlier plain names.
			fileAliases.put("_RUNONEPAGE_".toLowerCase(),"@RunOnePage".toLowerCase());
			fileAliases.put("_LATEBINDINGLIST_".toLowerCase(),"@LateBindingList".toLowerCase());
			fileAliases.put("_EDITPREVIEW_".toLowerCase(),"@EditPreview".toLowerCase());
			fileAliases.put("_KEEPSCROLLPOS_".toLowerCase(),"@KeepScrollPos".toLowerCase());
			fileAliases.put("_WINH_".toLowerCase(),"@Height".toLowerCase());
			fileAliases.put("_WINW_".toLowerCase(),"@Width".toLowerCase());
	}

    /**
     * Removes each entry whose key starts with prefix, ignoring case; a null or empty prefix
     * removes nothing, and it.remove() allows deletion during iteration.
     */
    public void removePrefix(String prefix) {
		if (prefix != null && !prefix.isEmpty()) {
			Iterator it = vars.entrySet().iterator();
			while (it.hasNext()) {
				if (!StringUtil.regionNotEqualsIgnoreCase((String) ((Map.Entry)it.next()).getKey(), prefix, prefix.length()))
					it.remove();
			}
		}
	}
	public boolean contains(String key){
		return find(key) != null;
	}
	/**
	 * Removes only an exact case-insensitive match; a null or empty name does nothing.
	 */
	public void removeByName(String name) {
		if (name == null || name.isEmpty()) return;
		for (Iterator it =vars.entrySet().iterator();it.hasNext(); ) {
			String key =(String) ((Map.Entry)it.next()).getKey();
			if (name.equalsIgnoreCase(key)) it.remove();
		}
	}
	/**
	 * The new slot keeps the caller's spelling in key, while the map key is lowercase.
	 */
	public VariableSlot getOrCreate(String key) {
		VariableSlot slot = find(key);
		if (slot != null)
			return slot;
		slot = new VariableSlot();
		slot.key = key;
		vars.put(key.toLowerCase(), slot);

		return slot;
	}
	public void setValue(String key, VData d) { setValue(key,d,1); }
	public void setFromBuffer(StringBuffer name, VData v)  { setValue(name.toString(), v,1); }	
	/**
	 * Bit 0x100 of mode means write only where the current value is empty, and each target
	 * receives its own new VData built from d.
	 */
	public void setValue(String key, VData d,int mode) {
		if(TextUtils2.indexOfChar(key, '.') >= 0){
			QualifiedRange qr = new QualifiedRange(key);
			int kind = qr.kind;
			// Kind 1 creates the named variable if it is missing.
			if (kind == 1) {
				VariableSlot slot = getOrCreate(qr.simpleName);
				if((mode & 0x100) != 0 && !StringUtil.isEmptyData(slot.data)) 
					return;
				slot.setValue(new VData(d));
			} else if (kind == 2) {
				// Kind 2 only overwrites existing prefix-plus-digits variables and never creates
				// new ones.
				String prefix = qr.simpleName;
				int len = prefix.length();
				Iterator it = vars.entrySet().iterator();
				while(it.hasNext()){
				    Map.Entry e  = (Map.Entry)it.next();
					if (StringUtil.regionNotEqualsIgnoreCase(((VariableSlot)e.getValue()).key, prefix, len))
						continue;
					if(!TextUtils2.isDigits(StringUtil.substringFrom(((VariableSlot)e.getValue()).key, len)))
						continue;
					if((mode & 0x100) != 0 && !StringUtil.isEmptyData(((VariableSlot)e.getValue()).data)) 
						continue;
					((VariableSlot)e.getValue()).setValue(new VData(d));
				}
			} else if (kind == 3) {
				// Kind 3 likewise writes only to formatted names that already exist.
				for (int k = qr.digits; k <= qr.rangeStart; k++) {
					String s = String.format(qr.format, qr.simpleName, new Integer(k));
					VariableSlot slot = (VariableSlot) vars.get(s.toLowerCase());
					if (slot == null)
						continue;
					if((mode & 0x100) != 0 && !StringUtil.isEmptyData(slot.data)) 
						continue;
					slot.setValue(new VData(d));
				}
			}
		} else {
			VariableSlot slot;
			if (key.equalsIgnoreCase("t5"))
				System.out.println("aaaa");
			// A plain key creates its variable if it is missing.
			slot = getOrCreate(key);
			if((mode & 0x100) != 0 && !StringUtil.isEmptyData(slot.data)) 
				return;
			slot.setValue(new VData(d));
		}
	}
}
