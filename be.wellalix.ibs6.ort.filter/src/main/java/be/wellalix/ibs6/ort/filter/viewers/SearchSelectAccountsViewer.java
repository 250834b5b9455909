/*
 * Shows accounts in a checkbox tree whose columns are added by message key, with one header column
 * acting as a select-all toggle. addColumn turns an empty key into that toggle column and gives
 * other keys movable, labelled columns. Clicking that header flips the shared toggle flag and
 * checks or unchecks the top-level items. Checking an item by hand recounts the fully checked
 * top-level items so the header image matches. Opening a row expands it one level or collapses its
 * whole subtree.
 */
package be.wellalix.ibs6.ort.filter.viewers;

import be.wellalix.ibs6.ort.filter.FilterActivator;
import be.wellalix.ibs6.ort.filter.content.FilterTreeColorLabelProvider;
import be.wellalix.ibs6.ort.nls.resource.Messages;

import org.apache.log4j.Logger;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.dialogs.ContainerCheckedTreeViewer;

public class SearchSelectAccountsViewer extends ContainerCheckedTreeViewer {
	
	Logger logger = Logger.getLogger(SearchSelectAccountsViewer.class);
	
	TreeColumnLayout layout = new TreeColumnLayout();
	
	Image check;
	Image unCheck;
	
	/**
	 * True means the header shows the unchecked state and false means all are selected; it starts
	 * true to match the unchecked image that addColumn sets.
	 */
	boolean toggle = true;
	/**
	 * Set only by addColumn for the empty key; the image methods dereference it, so such a column
	 * must be added before any of them runs.
	 */
	TreeColumn checkColumn ;

	public SearchSelectAccountsViewer(Composite parent, int style) {
		super(parent, style);
		// The parent's layout becomes the TreeColumnLayout so the weights given in addColumn size
		// the columns.
		parent.setLayout(layout);
		getTree().setHeaderVisible(true);
		getTree().setLinesVisible(true);
		addOpenListener(openListener);
		
		// Each image is created only if its descriptor resolves, so either may stay null and leave
		// the header without an icon.
		ImageDescriptor desc = FilterActivator.getImageDescriptor("/icons/unchecked.gif");
		if (desc != null) {
			unCheck = desc.createImage();
		}
		desc = FilterActivator.getImageDescriptor("/icons/checked.gif");
		if (desc != null) {
			check = desc.createImage();
		}
		getTree().addSelectionListener(selectionListener);
	}
	
	
	
	public void addColumn(String...columnArray) {
		TreeViewerColumn column = null;
	
		for(String columnName : columnArray)
		{
			column = new TreeViewerColumn(this, SWT.LEFT);
			column.getColumn().setText(Messages.getString(columnName));
			column.getColumn().setData(columnName);
			// An empty key marks the select-all column: its text comes from a fixed message key
			// and it is the only column that cannot be moved.
			if(columnName.isEmpty()){
				checkColumn = column.getColumn();
				column.getColumn().setAlignment(SWT.CENTER);
				column.getColumn().setText(Messages.getString("SearchView.selectall"));
				column.getColumn().setImage(unCheck);
				column.getColumn().setMoveable(false);
			}else{
				column.getColumn().setMoveable(true);
				// Only these two balance keys are right-aligned.
				if(columnName.equals("IAccountInfoConstant.bookBalance") || columnName.equals("IAccountInfoConstant.valueBalance")){
					column.getColumn().setAlignment(SWT.RIGHT);
				}else{
					column.getColumn().setAlignment(SWT.LEFT);
				}
			}
			column.setLabelProvider(new FilterTreeColorLabelProvider(column.getColumn(), columnName));
			 
			if(columnName.isEmpty()){
				column.getColumn().addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						// Without input there are no items to check, so the flag and image stay
						// unchanged.
						if(getInput() == null){
							return;
						}
						//toggle between select and deselect
						toggle = !toggle;	
						updateImageAndSelection();
					}
				});
			}
			column.getColumn().pack();
			
			

			// The toggle column gets weight 20, at least 30 pixels and no resizing; other columns
			// get weight 30, at least 75 pixels and can be resized.
			if(columnName.isEmpty()){
				layout.setColumnData(column.getColumn(), new ColumnWeightData(20, 30, false));
			}else{
				layout.setColumnData(column.getColumn(), new ColumnWeightData(30, 75, true));
			}
		}	 
	}
	
	void updateImageAndSelection(){
		// Only when both images are missing does a header click change nothing, checking included.
		if(check == null && unCheck == null){
			return;
		}
			if(!toggle){
				checkColumn.setImage(check);
				setTableSelectionChecked(true);
			}else {
				checkColumn.setImage(unCheck);
				setTableSelectionChecked(false);
			}
	}
	
	public void unCheckImage(){
		checkColumn.setImage(unCheck);
	}
	
	public void checkImage(){
		checkColumn.setImage(check);
	}
 	
	private void deselectImage(){
		this.toggle = true;
		unCheckImage();
	}
	
	private void selectImage(){
		this.toggle = false;
		checkImage();
	}
	
	IOpenListener openListener = new IOpenListener() {
		public void open(OpenEvent event) {
			Object obj = ((IStructuredSelection) event.getSelection()).getFirstElement();
			// An expanded element collapses with all its descendants, while a collapsed one opens
			// just one level.
			if (getExpandedState(obj)) {
				collapseToLevel(obj, ALL_LEVELS);
			} else {
				expandToLevel(obj, 1);
			}
		}
	};
	
	void setTableSelectionChecked(boolean value){
		// Only top-level items are set here; their children are not visited.
		for(TreeItem ti : getTree().getItems()){
			ti.setChecked(value);
		}		 		
	}
	 
	 /**
	  * The first column whose stored key or displayed text equals the name wins; null is returned
	  * when none match.
	  */
	 public TreeColumn getTreeColumn(String columnName){
		 TreeColumn result = null;
		 //Column name is stored as data in the treeColumn
		 for(TreeColumn column : getTree().getColumns()){
			 // Matches the key stored with setData, or the text returned by Messages.
			 if(columnName.equals(column.getData()) || column.getText().equals(columnName)){
				 result = column;
				 break;
			 }
		 }
		 return result;
	 }
	
	 public void removeColumn(String columnName){
		
		 // Missing or already disposed columns are skipped, but the viewer is refreshed in either
		 // case.
		 TreeColumn column = getTreeColumn(columnName);
		 if(column != null && !column.isDisposed())
			 column.dispose();
		 this.refresh();
	 }

	 SelectionAdapter selectionListener = new SelectionAdapter() {
		
		@Override
		public void widgetSelected(SelectionEvent e) {
			// Only clicks on a checkbox trigger the recount; plain row selection is ignored.
			if(e.detail == SWT.CHECK){
				CheckItems();				
			}
		}
		
	};

	
	private void CheckItems(){
		// Only fully checked top-level items are counted against the top-level count.
		int itemCount = getTree().getItemCount();
		// With 3 top-level items and 2 fully checked, 2 < 3 shows the unchecked image and sets
		// toggle to true, so the next header click checks all; with 3 checked the checked image
		// shows and toggle becomes false.
		int checkedCount = -1;
		if(getCheckedElements() == null)
			checkedCount = -1;
		else
			checkedCount = countCheckedTopLevel();
		
		
		if(checkedCount < itemCount){
			deselectImage();
		}else if(itemCount == checkedCount){
			selectImage();			
		}
	}
	
	private int countCheckedTopLevel(){
		int count = 0;
		for(TreeItem ti : getTree().getItems()){
			// Grayed items are only partly checked containers, so they do not count as selected.
			if(ti.getChecked() && !ti.getGrayed()){
				count++;
			}
		}
		return count;
	}
	 
	
	@Override
	public void collapseToLevel(Object elementOrTreePath, int level) {
		super.collapseToLevel(elementOrTreePath, level);
		logger.debug("Collapsing the Account info tree");
	}
}
