/*
 * Combo box pairing each shown label with a key object; a key-to-label map and a label-to-key map
 * are kept in step so the current text maps back to its key and a key to its label.
 */
package be.wellalix.ibs6.ort.nls.preference;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

public class DataCombo<K> extends Combo{

	private Map<K, String> data = new HashMap<K, String>();
	/**
	 * For a repeated label only the last key put is kept, so getKey returns that one.
	 */
	private Map<String, K> reverseData = new HashMap<String, K>();
	
	
	public DataCombo(Composite parent, int style) {
		super(parent, style);
	}
	
	public Map<K, String> getData(){
		return data;
	}
	
	public void setData(Map<K, String> data){
		this.data = data;
		this.reverseData.clear();
		for(Map.Entry<K, String> entry : data.entrySet()){
			reverseData.put(entry.getValue(), entry.getKey());
		}
		
		super.setItems(data.values().toArray(new String[]{}));
	}
	
	public void addData(K key, String value){
		data.put(key, value);
		this.reverseData.put(value, key);
		super.add(value);
	}
	
	public K getKey(){
		return reverseData.get(super.getText());
	}
	
	public void setSelectedData(K key){
		super.setText(this.data.get(key));
	}
	
	protected void checkSubclass() {
		  // Disable the check that prevents sub-classing of SWT components
		}

}
