/*
 * Runs SQL against an SQLite connection found by control number and, for queries, keeps the
 * returned field list and record array along with a lowercase name-to-column map. QuerySQLite
 * resets the counters, fills m_aField and m_aRecs, sizes m_aText and m_aPrev to the column count
 * and rebuilds the map through SetFieldID. Col and GetField read that shared state, so they
 * describe only the latest query. ExcuteSQLite is synchronized but QuerySQLite is not.
 */
package com.calralix.ext.app.db;

import com.calralix.core.jcore.sqllite.CSQLite3DB;
import com.calralix.core.util.CObArray;
import com.calralix.core.util.VArray;

import app.session.AppSession;

import app.query.FieldDef;
import app.query.RunTable;
import app.query.ObjectName;

import java.util.HashMap;
import java.util.Map;

public class MiDBUtils{
	
	public int m_index;
	public int m_nFields;
	public int m_nRecs;
	
	CObArray m_aField = new CObArray();
	HashMap<String,Integer> m_aFldID = new HashMap<String,Integer>() ;
	CObArray m_aRecs = new CObArray();
	public String m_sql = "";
    public VArray  m_aText = new VArray();
    public VArray  m_aPrev = new VArray();
 
    
    
    /**
     * Lookup ignores case because AddFieldID stores every key lowercased; an unknown name gives
     * -1, which GetField(String) turns into null.
     */
    public int Col(String szField) {
        Integer n = m_aFldID.get(szField.toLowerCase());
        if (n == null)
            return -1;
        else
        	return n;

    }
    
    public ObjectName GetField(int nCol) {
		// Checks against both the recorded field count and the real array size, so a stale
		// m_nFields cannot index past the array.
		if(nCol<0 || nCol>=m_nFields || nCol>= m_aField.size() )
			return null;
		
		return (ObjectName)m_aField.get(nCol);
	}    
    
    /**
     * Reverse lookup by scanning every map entry; returns the lowercased name, or "" when no field
     * has that column.
     */
    public String Col(int nIndex)	{
		for (Map.Entry<String,Integer> v : this.m_aFldID.entrySet()) {
			if (v.getValue().equals(nIndex))
				return v.getKey();
		}		
		return "";
	}
    
    public ObjectName GetField(String szField) { return this.GetField(Col(szField)); }
    
    public void AddFieldID(ObjectName sb, int nID) {
    	m_aFldID.put(sb.name.toLowerCase(), nID);
    }	
    
	 /**
     * SQLite DB 에 SQL 문장 실행
     * @param szSql 실행할 SQL 문장
     * @param nAction DB 컨트롤 번호
     * 
     * @return 실행 결과 
     */
    public synchronized boolean ExcuteSQLite(String szSql, int nAction) {
    	
    	boolean rc =false;
    	FieldDef control = RunTable.findField(nAction);
    	// Only a control of type 12 is executed; a missing control or any other type returns false
    	// without touching the result code.
    	if(control != null && control.type == 12){
    		CSQLite3DB sqlite = control.connection;
    		if(sqlite != null) {	
    			rc = sqlite.Execute(szSql, 8);
    		} else { 
    			// A control without a connection records result code 7 and returns false.
    			AppSession.setResultCode(7);
    		}
    	} else { 
			rc=false;
    	}
    	return rc;
    }

    /**
     * SQLite DB 에 데이타 조회
     * 
     * @param szSql 조회 문장
     * @param nAction DB 컨트롤 번호
     */
    public void QuerySQLite(String szSql, int nAction) {
    	if(RunTable.isDatabaseType(nAction)){
    		FieldDef control = RunTable.findField(nAction);
    		if(control != null){
    			CSQLite3DB sqlite = control.connection;
    			if(sqlite != null) {
    				// Counters reset before querying, so a failed query leaves zero fields and
    				// zero records and GetField then returns null.
    				m_index =0;
    				m_nFields =0;
    				m_nRecs =0;
    				
    				boolean rc = sqlite.Query(szSql, m_aField, m_aRecs);
    				if(rc == false) return;
    	    		
    				m_nFields = m_aField.getCount();
    				m_nRecs = m_aRecs.getCount();
    				// One text slot and one previous-value slot per column.
    				m_aText.setSize(m_nFields);
    	    		m_aPrev.setSize(m_nFields);
    	    		SetFieldID();
    			} 
    		}
    	}
    }
    public void RemoveFldID(	) {
    	m_aFldID.clear();
    }
    /**
     * Maps field i to column i; with duplicate names the later column wins, e.g. two "ID" fields
     * at 0 and 3 leave "id" mapped to 3.
     */
    public void SetFieldID( ) {
    	RemoveFldID();
		for (int i = 0 ; i < m_nFields ; i ++) 
			AddFieldID(GetField(i),i) ;
	}
    
}
