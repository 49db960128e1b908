/*
 * Ordered list of key/value string pairs kept in insertion order. Lookups by position or by key
 * return "" when nothing matches, and duplicate keys are allowed, with getValue(key) returning the
 * first match.
 */
package teltarix.tss.database;

import java.util.ArrayList;

public class ColumnArray {
	
	private ArrayList<String[]> col=null;

	public ColumnArray() {
		this.col=new ArrayList<String[]>();
	}

	public void add(String key, String value) {
		String[] sa=new String[2];
		sa[0]=key;
		sa[1]=value;
		this.col.add(sa);
	}
	
	public int getCount() {
		return this.col.size();
	}
	
	public String getKey(int index) {
		String re="";
		// A negative index passes this check and throws.
		if (this.col.size()>index) {
			re=this.col.get(index)[0];
		}
		return re;
	}
	
	public String getValue(int index) {
		String re="";
		if (this.col.size()>index) {
			re=this.col.get(index)[1];
		}
		return re;
	}
	
	public String getValue(String key) {
		String re="";
		for (int i=0; i<this.col.size(); i++) {
			if (this.col.get(i)[0].equals(key)) {
				re=this.col.get(i)[1];
				break;
			}
		}
		return re;
	}

}
