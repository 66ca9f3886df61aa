package com.lorridor.ui.projectpanel;

import com.lorridor.core.Bean;
import com.lorridor.core.CPU;
import com.lorridor.core.Comp;
import com.lorridor.core.PEinterface.IPEProject;
import com.lorridor.core.UserFolder;
import com.lorridor.ui.projectpanel.menus.folders.ShowSelectorActionDelegate;
import com.lorridor.utils.NonNull;
import com.lorridor.utils.Nullable;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.resources.IFile;

/**
 * This class provide implementation of {@link IPEProjectTreeNodeContributor}
 * that implements (analogically to the model use in PE Type project) grouping
 * of components in the project tree
 */
public class DefaultPEProjectTreeNodeProvider implements IPEProjectTreeNodeContributor {
	/**
	 * Shared prefix of all folder node IDs. For example, the CPU folder ID is
	 * "com.lorridor.project.tree.Cpus".
	 */
	@NonNull
	public static final String ID_PREFIX = "com.lorridor.project.tree."; //$NON-NLS-1$

	/**
	 * Configurations node name in project tree
	 */
	@NonNull
	public static final String FOLDER_CONFIGURATIONS = Messages.DefaultPEProjectTreeNodeProvider_PanelTreeNodeConfigurations;
	/**
	 * Configurations node ID in project tree
	 */
	@NonNull
	public static final String FOLDER_CONFIGURATIONS_ID = ID_PREFIX + "Configurations";
	/** Tooltip for Configurations folder */
	@NonNull
	public static final String FOLDER_CONFIGURATIONS_HINT = Messages.DefaultPEProjectTreeNodeProvider_PanelTreeNodeConfigurationsHint;
	/** Order of folder */
	static final int FOLDER_CONFIGURATIONS_ORDER = 0;

	/** Operating system node name in project tree */
	@NonNull
	public static final String FOLDER_OPERATING_SYSTEM = Messages.DefaultPEProjectTreeNodeProvider_PanelTreeNodeOS;

	/** Operating system node ID in project tree */
	@NonNull
	public static final String FOLDER_OPERATING_SYSTEM_ID = ID_PREFIX + "Operating_System";
	/** Tooltip for OS folder */
	@NonNull
	public static final String FOLDER_OPERATING_SYSTEM_HINT = Messages.DefaultPEProjectTreeNodeProvider_PanelTreeNodeOSHint;
	/** Order of folder */
	static final int FOLDER_OPERATING_SYSTEM_ORDER = 1;

	/**
	 * Components node name in project tree
	 */
	@NonNull
	public static final String FOLDER_COMPONENTS = Messages.DefaultPEProjectTreeNodeProvider_PanelTreeNodeEmbeddedComponents;
	/**
	 * Components node ID in project tree
	 */
	@NonNull
	public static final String FOLDER_COMPONENTS_ID = ID_PREFIX + "Embedded_Components";
	/**
	 * Tooltip for components folder
	 */
	@NonNull
	public static final String FOLDER_COMPONENTS_HINT = Messages.DefaultPEProjectTreeNodeProvider_PanelTreeNodeEmbeddedComponentsHint;
	/** Order of folder */
	static final int FOLDER_COMPONENTS_ORDER = 3;

	/**
	 * Cpus node name in project tree
	 */
	@NonNull
	public static final String FOLDER_CPUS = Messages.DefaultPEProjectTreeNodeProvider_PanelTreeNodeCpus;
	/**
	 * Cpus node ID in project tree
	 */
	@NonNull
	public static final String FOLDER_CPUS_ID = ID_PREFIX + "Cpus";
	/**
	 * Tooltip for CPUs folder
	 */
	@NonNull
	public static final String FOLDER_CPUS_HINT = Messages.DefaultPEProjectTreeNodeProvider_PanelTreeNodeCpusHint;

	/** Order of folder */
	static final int FOLDER_CPUS_ORDER = 2;

	/**
	 * Referenced components node ID in project tree
	 */
	@NonNull
	public static final String FOLDER_REF_COMPONENTS = "Referenced_Components"; //$NON-NLS-1$
	/** Order of folder */
	static final int FOLDER_REF_COMPONENTS_ORDER = 4;

	/**
	 * Fixed description of one top-level folder. getProjectFolders turns each template into a
	 * ProjectTreeData node for a project.
	 */
	class FolderTemplate {
		@NonNull
		String name;
		@NonNull
		String id;
		@NonNull
		String tooltip;
		/**
		 * Passed to setOrderIndex. The constants give Configurations 0, Operating System 1, CPUs
		 * 2, Components 3.
		 */
		int order;
		@Nullable
		IDoubleClickHandler dblClickHandler;

		public FolderTemplate(@NonNull String name, @NonNull String id, int order, 
									@NonNull String tooltip, @Nullable IDoubleClickHandler dblClickHandler) {
			this.name = name;
			this.id = id;
			this.order = order;
			this.dblClickHandler = dblClickHandler;
			this.tooltip = tooltip;
		}
	}

	/**
	 * The array order is not the display order, which comes from each template's order field.
	 * There is no template for the referenced-components folder.
	 */
	FolderTemplate[] PExProjectFolders = new FolderTemplate[] {
			new FolderTemplate(FOLDER_CONFIGURATIONS, FOLDER_CONFIGURATIONS_ID, FOLDER_CONFIGURATIONS_ORDER, 
					FOLDER_CONFIGURATIONS_HINT, null),
			new FolderTemplate(FOLDER_OPERATING_SYSTEM, FOLDER_OPERATING_SYSTEM_ID, FOLDER_OPERATING_SYSTEM_ORDER,
					FOLDER_OPERATING_SYSTEM_HINT, null),
			new FolderTemplate(FOLDER_COMPONENTS, FOLDER_COMPONENTS_ID, FOLDER_COMPONENTS_ORDER, 
					FOLDER_COMPONENTS_HINT,
					new IDoubleClickHandler() {
						@Override
						public void doubleClick(Object element) {
							// Double-clicking the components folder opens the selector.
							ShowSelectorActionDelegate.showSelector();
							
						}						
					}),
			new FolderTemplate(FOLDER_CPUS, FOLDER_CPUS_ID, FOLDER_CPUS_ORDER,
												FOLDER_CPUS_HINT,	null) };

	
	/**
	 * Help method to get the right folder for the component
	 * @param bean to check
	 * @return Folder ID
	 */
	private static String getComponentFolderId(Bean bean) {
		// A null bean goes to the components folder.
		if(bean == null) {
			return FOLDER_COMPONENTS_ID;
		} else {
			//If OperatingSystemId is defined, folder will be "Operating System"
			String operatingSystemId = bean.getOptionsEntryString("OperatingSystemId");
			// Any non-null OperatingSystemId value, even an empty one, sends the bean to the OS
			// folder. Otherwise DisplayInOperatingSystemFolder must equal "yes", ignoring case.
			if (operatingSystemId != null) {
				return FOLDER_OPERATING_SYSTEM_ID;
			} else {
				String displayInOperatingSystemFolder = bean.getOptionsEntryString("DisplayInOperatingSystemFolder");						
				if ("yes".equalsIgnoreCase(displayInOperatingSystemFolder)) //$NON-NLS-1$
				{
					return FOLDER_OPERATING_SYSTEM_ID;
				} else {
					return FOLDER_COMPONENTS_ID;
				}
			}
		}
	}
	
	/**
	 * Help method to create an array of components and folders
	 * @param folders - folders to put to the array
	 * @param components - components to put to the array	
	 * @return array of the mentioned elements (no own user-defined folders)
	 */		
	private static Object[] mergeFoldersAndComponents(Collection<UserFolder> folders, Object[] components) {		
		// Result order is top-level user folders first, then components. A component is included
		// when it is in no folder, or when its folder name no longer resolves in its project, so
		// it does not disappear from the tree.
		Collection<Object> merged = new ArrayList<Object>();		
		
		// Add folders, collect components- not included in folders
		for( UserFolder folder : folders)
		{		
			if(!folder.isInFolder() )
				merged.add(folder);
		}
		
		// With no top-level folder, the input array is returned as is, including components
		// assigned to folders.
		if( merged.size() == 0 )
			return components;
		
		for( Object obj: components )
		{
			// Every element must be a Comp, or this cast throws.
			Comp comp = (Comp)obj; // No user folders here
			if(	!comp.isInFolder() )
				merged.add( comp );				
			else // Check if the component is in deleted folder (not defined)						
			{
				// A component that is in a folder but has no project is left out.
				if( comp.getProject() != null && 
						comp.getProject().getFolder(comp.getUserFolderName()) == null)
						merged.add( comp );
			}
		}
	
		return merged.toArray( new Object[0] );
	}
	
	@Override
	public Collection<IPEProjectTreeNode> getProjectFolders(

	IFile PEProjectFile, Object parentNode) {
		Collection<IPEProjectTreeNode> res = new ArrayList<IPEProjectTreeNode>();

		if (parentNode instanceof IPEProject) {
			IPEProject PEProject = (IPEProject) parentNode;
			// Mode 1 builds all four template folders. Any other mode builds only the CPU folder,
			// with no tooltip and no double-click handler.
			if(PEProject.getPEmode() == 1) {
			
				for (FolderTemplate folderTemplate : PExProjectFolders) {
					ProjectTreeData aFolder = new ProjectTreeData(this,
							PEProjectFile, PEProject, folderTemplate.name, null);
					aFolder.setId(folderTemplate.id);
					aFolder.setDoubleClickHandler(folderTemplate.dblClickHandler);
					aFolder.setOrderIndex(folderTemplate.order);
					aFolder.setTooltipText(folderTemplate.tooltip);
					res.add(aFolder);
				}
			} else {
				// In PE, create just CPUs folder
		
				ProjectTreeData cpusFolder = new ProjectTreeData(this, PEProjectFile,
								PEProject, FOLDER_CPUS, null);
				cpusFolder.setId(FOLDER_CPUS_ID);
				cpusFolder.setOrderIndex(FOLDER_CPUS_ORDER);
	
				res.add(cpusFolder);
			}
		}
		return res;
	}

	@Override
	public void updateNode(IPEProjectTreeNode treeNode) {
		IPEProject PEPrj = treeNode.getProject();
		ArrayList<Bean> newCompList = new ArrayList<Bean>();
		for (Bean b : PEPrj.getBeansCopy()) {
			// Collects non-CPU beans that belong to this node. This list is used by the OS folder,
			// the components folder and the fallback branch.
			if (!(b instanceof CPU) && getComponentFolderId(b).equals(treeNode.getId())) {
				newCompList.add(b); // Skip CPUs and components of other folders
			}
		}
		Object[] beanArr = newCompList.toArray();

		if (FOLDER_CPUS_ID.equals(treeNode.getId())) {
			
			Collection<CPU> cpus = PEPrj.getCpus();
			// In mode 2 only one CPU is shown: the active one, else the first, else none. Other
			// modes show all CPUs.
			if( PEPrj.getPEmode() == 2 ) // Find active or first CPU
			{
				// In PE mode, CPUs folder contains only active CPU
				
				cpus = new ArrayList<CPU>();
				CPU activeOrFirst = PEPrj.getActiveCpu();
		        if (activeOrFirst == null) {
		            ArrayList<CPU> allPrjCpus = PEPrj.getCpus();
		            if (allPrjCpus.size() > 0) {
		                activeOrFirst = allPrjCpus.get(0);
		            }
		        }
		        if(activeOrFirst!=null)
		        	cpus.add(activeOrFirst);
			}
			
			Collection<UserFolder> folders = PEPrj.getFolders("Cpus");
			
			Object[] objArr = mergeFoldersAndComponents(folders, cpus.toArray());		
			treeNode.setChildren(objArr);
		} else if (FOLDER_OPERATING_SYSTEM_ID.equals(treeNode.getId())) {
			// The OS folder lists its beans flat, without user folders.
			treeNode.setChildren(beanArr);
		} else if (FOLDER_COMPONENTS_ID.equals(treeNode.getId())) {			
					
			Collection<UserFolder> folders = PEPrj.getFolders("Beans");
			Object[] objArr = mergeFoldersAndComponents(folders, beanArr);		
				
			treeNode.setChildren(objArr);

		} else if (FOLDER_CONFIGURATIONS_ID.equals(treeNode.getId())) {
			treeNode.setChildren(PEPrj.configurationToArray());
		} else {
			// getComponentFolderId returns only the OS or components ID, so for any other node ID
			// this list is empty.
			treeNode.setChildren(beanArr);
		}
	}
}
