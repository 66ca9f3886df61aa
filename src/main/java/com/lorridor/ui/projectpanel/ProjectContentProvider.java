/*
 * Supplies the children for a tree viewer that shows projects. Eclipse projects and their .pe or
 * .ipe files expand to folder nodes built by the contributed tree-node providers, and user
 * folders, group predicates and beans expand to their components, methods, events and folders.
 * Root folder arrays are cached per project file in projectContentHash, and trackedFiles lists the
 * files whose project has this provider as a listener; stopLookupOnProject clears both entries for
 * a file together. Workspace resource changes and project events lead to viewer refreshes, which
 * are posted to the display thread as UI jobs when the caller is not on it. The viewer is set by
 * inputChanged and nulled by dispose, so each UI path checks it, and the tree's disposal, before
 * touching the tree. While a project is loading or not yet opened, a single placeholder element is
 * shown, and a separate loading listener refreshes the whole tree and the toolbars once loading
 * reports progress.
 */
package com.lorridor.ui.projectpanel;

import com.lorridor.core.Bean;
import com.lorridor.core.Comp;
import com.lorridor.core.IComponent;
import com.lorridor.core.PEinterface.IPEProject;
import com.lorridor.core.PEinterface.IPEProjectEventsListener;
import com.lorridor.core.PEinterface.IPESynchronousListener;
import com.lorridor.core.PEinterface.PEProjectSynchronousEventsAdapter;
import com.lorridor.core.ProjectManager;
import com.lorridor.core.ProjectPE;
import com.lorridor.core.UserFolder;
import com.lorridor.core.items.EventItem;
import com.lorridor.core.items.EventName;
import com.lorridor.core.items.GroupPred;
import com.lorridor.core.items.IPropertyFilter;
import com.lorridor.core.items.InspItem;
import com.lorridor.core.items.MethodItem;
import com.lorridor.core.utils.PropertyProvider;
import com.lorridor.ui.progress.UIJobHelper;
import com.lorridor.ui.projectpanel.helpers.ProjectSelectionHelper;
import com.lorridor.ui.swt.SWTFactoryProxy;
import com.lorridor.utils.NonNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.ToolTip;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.navigator.CommonNavigator;
import org.eclipse.ui.navigator.CommonViewer;
import org.eclipse.ui.progress.UIJob;

/**
 * Content provider of the Processor Expert project tree.
 */
public class ProjectContentProvider
  implements ITreeContentProvider, IResourceChangeListener, IPEProjectEventsListener, IPESynchronousListener
{

  /**
   * Suffix of a project data key, prefixed with the plugin ID; getChildren sets it when folders
   * cannot be expanded during project creation, and projectChanged clears it and does the deferred
   * expansion.
   */
  @NonNull
  protected static final String KEY_EXPAND_FOLDERS_NEXT_UPDATE = ".expandfolders_next_update";//$NON-NLS-1$
  
  /**
   * Suffix of the bean data key under which a bean's folder node array is cached, so
   * getProjectFolders runs only on that bean's first expansion.
   */
  @NonNull
  private static final String KEY_COMPONENT_FOLDERS = ".component.folders"; //$NON-NLS-1$
  
  /**
   * Set by inputChanged and nulled by dispose; a null value means there is no live viewer, and
   * every method that touches the tree returns early on it.
   */
  CommonViewer viewer = null;
  
  /**
   * Project files whose project has this provider registered as a listener. The set itself is
   * synchronized, but iteration and check-then-act sequences also lock on it explicitly.
   */
  Set<IFile> trackedFiles = Collections.synchronizedSet(new HashSet<IFile>());

  /**
   * Shared empty result, so getChildren and getElements never return null.
   */
  @NonNull
  private static final Object[] NO_CHILDREN = new Object[0];

  /**
   * If this flag is not set, a project which is not opened yet is not loaded
   * when its project file is expanded; a placeholder is shown instead.
   */
  protected boolean openProjectOnExpand = true;
  
  /**
   * Cache of root folder nodes, keyed by project file. It is shared by the IPEProject and IFile
   * branches of getChildren, and entries are removed together with the trackedFiles entry.
   */
  private Map<IFile, Object[]> projectContentHash = Collections.synchronizedMap(new HashMap<IFile, Object[]>());
  
  /**
   * Replaced in the constructor by the contributed descriptors; getProjectFolders asks each
   * descriptor whose project mode matches.
   */
  private PEProjectTreeNodeExtensionDescriptor treeNodeProviders[] = new PEProjectTreeNodeExtensionDescriptor[0];
  
  /**
   * Constructor. Add itself as a IResourceChangeListener
   */
  public ProjectContentProvider()
  {
    // Registers this instance with the plugin activator so other parts of the panel can reach the
    // provider.
    ProjectPanelActivator.getDefault().setContentProvider(this);
    // Listening to the workspace starts at construction and stops in dispose.
    startWatching();
    treeNodeProviders = PEProjectTreeNodeExtension.getNodesContributors();
    // Missing contributors are only logged, and construction continues.
    if ((treeNodeProviders == null) || (treeNodeProviders.length ==0)) {
      ProjectPanelActivator.logAppend(IStatus.ERROR, "There is no Processor Expert project tree provider");
    }
  }
  
  public void startWatching()
  {
    // Registration without an event mask receives the default workspace events, including
    // PRE_CLOSE, PRE_DELETE and POST_CHANGE, which resourceChanged handles.
    ResourcesPlugin.getWorkspace().addResourceChangeListener(this);
  }

  public void stopWatching()
  {
    ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);
  }
 
  /* (non-Javadoc)
   * Method declared on ITreeContentProvider
   */
  public Object[] getChildren(final Object parentElement)
  {
    // Children stay null for element types not handled below; filterFolders passes null through
    // and NO_CHILDREN is returned.
    Object[] children = null;
    if (parentElement instanceof IPEProjectTreeNode) {
      // A folder node's contents are updated from its provider on every request, not cached here.
      children = updateFolderContent((IPEProjectTreeNode)parentElement);
    } else
    if (parentElement instanceof IPEProject) {
      // This case is invoked when updating the project tree by a change event.
      // The project element is being refreshed.
      IPEProject pePrj = (IPEProject)parentElement;
      IFile modelFile = pePrj.getProjectFile();
      // Same cache key as the IFile branch, so the project element and its file node share one
      // array of folder nodes.
      children = projectContentHash.get(modelFile);
      if (children == null) {
        children = getProjectContent(modelFile);
        if (children != null) {
          projectContentHash.put(modelFile, children);
          // During creation, expansion is deferred through the data flag and done by
          // projectChanged on the next project change.
          if (pePrj.isProjectCreating()) {
            // the provider cannot expand the folders now, because the root
            // element will be probably refreshed when this change event ends
            pePrj.setData(ProjectPanelActivator.PLUGIN_ID + KEY_EXPAND_FOLDERS_NEXT_UPDATE, Boolean.TRUE);
          } else {
            // the project loading is finished, try to expand project folders
            expandInterestingFolders(parentElement, children);
          }
        }
      } else {
        // On a cache hit, the cached node objects are reused and only their contents are
        // refreshed.
        updateProjectFolders(children);
      }
    } else if (parentElement instanceof IFile) {
      IFile modelFile = (IFile)parentElement;
      // Only files with a pe or ipe extension, in any case, produce children.
      if ((modelFile.getType() == IResource.FILE) && isSupportedFile(modelFile)) {
        children = projectContentHash.get(modelFile);
        if (children == null) {
          ProjectPE projectPE = ProjectManager.getDefault().findProjectByFile(modelFile);
          // A known project whose structure is not loaded gets the "being opened" placeholder;
          // nothing is cached, so a later expansion asks again.
          if (projectPE!=null && !projectPE.isStructureLoaded()) {
              children = getOpeningProjectContent(projectPE);    
          } else
          if (!openProjectOnExpand && (null==projectPE)) {
            children = getOfflineProjectContent(modelFile); // return offline project content
          } else {
            // A null result, meaning the project is missing or closing, is not cached, so the next
            // expansion tries again.
            children = getProjectContent(modelFile);
            if (children != null) {
              projectContentHash.put(modelFile, children);
              expandInterestingFolders(parentElement, children);
            }
          }
        } else {
          // updating existing structure
          updateProjectFolders(children);
        }
      }
      
    } else if (parentElement instanceof UserFolder) {
      // get all children of section, excluding those with an option to be included in menu
      UserFolder fld = (UserFolder)parentElement;
      Collection<IComponent> coll = fld.getChildren();
      if (coll != null) {
        ArrayList<IComponent> coll2 = new ArrayList<IComponent> (coll.size());
        for(IComponent comp:coll) {
          // Components whose DisplayInOperatingSystemFolder option equals "yes", ignoring case,
          // are left out of the user folder.
          if ("yes".equalsIgnoreCase(comp.getOptionsEntryString("DisplayInOperatingSystemFolder")))continue; //$NON-NLS-1$ //$NON-NLS-2$
          coll2.add(comp);
        }
        children = coll2.toArray();
      }
      
    } else if (parentElement instanceof GroupPred) {
      GroupPred group = (GroupPred) parentElement;
      // A group's children are computed by a PropertyProvider over the group's own list.
      PropertyProvider provider = new PropertyProvider(group.getList());
      children = provider.getChildren(group).toArray();
    } else if (parentElement instanceof Bean) {
        Bean b = (Bean)parentElement;
        // Keeps only visible method, event and group items whose view level is not 3.
        IPropertyFilter flt = new IPropertyFilter() {
          public boolean accept(InspItem item) {
            if (!item.isVisible()) return false;
            //ignore item which has UI_viewLevel ExpertOnly, these items shouldn't be presented because the don't match to inspector viewLevel
            if (item.getUI_ViewLevel() == 3) return false;
            if (!(item instanceof MethodItem || item instanceof EventItem || item instanceof GroupPred)) return false;
            return true;
          }
        };
        Collection<Object> colls = new ArrayList<Object>();
        // inherited methods/events
        colls.addAll(b.getInheritedBeansVisibility(true, false));
        // Local items are shown only for an enabled component that has no parent bean, or whose
        // parent item allows inherited methods and events in the tree, and only in PE mode 1.
        // hasChildren uses the complement of the parent part of this condition.
        if ((b.isComponentEnabled())&&((b.getParentBean() == null)||((b.getParentItem() != null)&&((b.getParentItem().ShowInheritedMethodsEventsInPrjTree))))) {
            // local methods/events
        	if(b.getProject().getPEmode() == 1)
        	{
        		Collection<InspItem> collectionNotFiltered = new ArrayList<InspItem>();
        		PropertyProvider provider = new PropertyProvider(b.getMethods());
        		collectionNotFiltered.addAll(provider.getElements());
        		provider = new PropertyProvider(b.getEvents());
            	collectionNotFiltered.addAll(provider.getElements());
            	Collection<InspItem> coll = new ArrayList<InspItem>(collectionNotFiltered.size());
            	for(InspItem item:collectionNotFiltered) {
            		if (flt.accept(item)) coll.add(item);	
            	}
            	// For peripheral-init beans, the flattened properties also supply visible, enabled
            	// EventName items that have an interrupt link item and a view level other than 3.
            	if (b.header.isPeripheralInit()) coll.addAll(b.getProperties().getChildrenFlat(new IPropertyFilter() {
            		public boolean accept(InspItem item) {
            			if (!item.isVisible()) return false;
            			if (!item.isItemEnabled()) return false;
            			//Include also event linked to interrupt
            			if (!(item instanceof EventName)) return false;
            			if ( ((EventName)item).getInterruptLinkItem() == null) return false;
            			//ignore item which has UI_viewLevel ExpertOnly, these items shouldn't be presented because the don't match to inspector viewLevel
            			if (item.getUI_ViewLevel() == 3) return false;
            			return true;
            		}
            	},true));
            	colls.addAll(coll);
        	}
        }
        
        // Folders are cached in bean data; on the first expansion they are built with a null
        // project file and the bean as target.
        Object tmpData = b.getData(ProjectPanelActivator.PLUGIN_ID + KEY_COMPONENT_FOLDERS); // project tree folders
        Object []folders=null;
        if (tmpData instanceof Object[])
        	folders = (Object[])tmpData;
        else {
        	folders = getProjectFolders(null, b.getProject(), b);
        	b.setData(ProjectPanelActivator.PLUGIN_ID + KEY_COMPONENT_FOLDERS, folders);
        }
        if (folders != null) {
        	// Each folder's contents are updated before the folders are added; the cast expects
        	// every contributed node to be an IPEProjectTreeNode.
        	for(Object folder:folders)updateFolderContent((IPEProjectTreeNode)folder);
        	colls.addAll(Arrays.asList(folders));
        }
        children = colls.toArray(new Object[colls.size()]);        
    }
    
    // Hidden folder nodes are dropped from the result of every branch.
    children = filterFolders(children);
    return children != null ? children : NO_CHILDREN;
  }
  
  /**
   * A null array is ignored; only folder nodes are updated, and other children are left as they
   * are.
   */
  private static void updateProjectFolders(Object[] children) {
     if (children == null) return;
     for (int i = 0; i < children.length; i++) {
       if (children[i] instanceof IPEProjectTreeNode) {
         IPEProjectTreeNode folder = (IPEProjectTreeNode)children[i];
         updateFolderContent(folder);
       }
     }
  }
  
  /**
   * Non-folder children are always expanded, while folder nodes are expanded only if they say so
   * by default. Expansion to one level happens later in a UI job, after a refresh.
   */
  private void expandInterestingFolders(Object parentElement, Object[] children) { 
    // expand only the project folder marked as expanded by default
    Collection expandedElements = new ArrayList();
    for(Object o : children) {
      if (o instanceof IPEProjectTreeNode) {
        IPEProjectTreeNode treeNode = (IPEProjectTreeNode)o;
        if (treeNode.expandNodeByDefault()) expandedElements.add(o);
      } else expandedElements.add(o);
    }
    expandElements(expandedElements, 1,null);    
  }

  /**
   * Returns the input array itself when nothing is hidden, otherwise a new array in the same
   * order. Example: [visible folder A, hidden folder B, component x] gives removed = 1 and the
   * result [A, x].
   */
  protected Object[] filterFolders(Object[] children) {
    if (children == null) return children;
    if (children.length == 0) return children;
    
    int removed = 0;
    ArrayList<Object> newChildrenList = new ArrayList<Object>(children.length);
    
    for (int i = 0; i < children.length; i++) {
      if (children[i] instanceof IPEProjectTreeNode) {
        IPEProjectTreeNode folder = (IPEProjectTreeNode)children[i];
        if (folder.isVisible()) {
          newChildrenList.add(children[i]);
        } else removed++;
      } else newChildrenList.add(children[i]);
    }
    if (removed != 0) return newChildrenList.toArray();
    return children;
  }
  
  /**
   * Posted as a UI job; the focused element, if any, is selected after expansion as a one-segment
   * tree path.
   */
  private void expandElement(final Object element, final int level, final Object focusedElement) {
    if ((element==null) || (viewer == null) || (viewer.getTree().isDisposed()))return; 
    UIJobHelper.runUIJobSystem(new Runnable() {
      public void run() {
        viewer.expandToLevel(element,level);
        if (focusedElement != null) viewer.setSelection(new TreeSelection(new TreePath(new Object[]{focusedElement})));
      }
    }, viewer.getTree().getDisplay());    
  }

  private void expandElements(final Collection elements, final int level, final Object focusedElement) {
    if ((elements == null) || (viewer == null) || (viewer.getTree().isDisposed()))return; 
    UIJobHelper.runUIJobSystem(new Runnable() {
      public void run() {
        // Checked again inside the job, because dispose can null the viewer or the tree can be
        // disposed between scheduling and running.
        if ((viewer==null) || viewer.getTree().isDisposed()) return;
        // The refresh without label updates comes first, so the viewer holds current folder
        // contents before expandToLevel looks the elements up.
        viewer.refresh(false);// to make sure the tree provider has refreshed the folder contents
        for(Object o : elements)viewer.expandToLevel(o,level);
        if (focusedElement != null) viewer.setSelection(new TreeSelection(new TreePath(new Object[]{focusedElement})));
      }
    }, viewer.getControl().getDisplay());    
  }

  /**
   * Example: "Model.PE" has the extension "PE", which lowercases to "pe" and is accepted; a file
   * with no extension gives null and is rejected.
   */
  private static boolean isSupportedFile(IFile modelFile) {
    if (modelFile.getFileExtension() == null) return false;
    if (  !"pe".equals(modelFile.getFileExtension().toLowerCase()) && //$NON-NLS-1$
          !"ipe".equals(modelFile.getFileExtension().toLowerCase()) //$NON-NLS-1$
          ) return false;
    return true;   
  }

  /**
   * When a node has no provider, its existing children are returned unchanged.
   */
  private static Object[] updateFolderContent(IPEProjectTreeNode folder){
     if (folder.getProvider() != null) {
       folder.getProvider().updateNode(folder);
     }
     return folder.getChildren();
  }
  
  /**
   * Gets project provider content.
   */
  private Object[] getProjectContent(IFile modelFile) {
    ProjectPE PEPrj = ProjectManager.getDefault().getProject(modelFile);
    if (PEPrj == null) {
      ProjectPanelActivator.logAppend(IStatus.ERROR, Messages.ProjectContentProvider_CannotOpenPEProject+modelFile.getFullPath().toOSString());
      return null;
    }
    // A closing project yields null, which callers do not cache.
    if (PEPrj.isProjectClosing()) return null;
    Object[] rootData = getProjectFolders(modelFile, PEPrj, PEPrj);
    // Every root folder is filled before the array is returned.
    for(Object folder : rootData) updateFolderContent((IPEProjectTreeNode)folder);
    // This runs before the caller puts the array in the cache, so the removal of a stale entry for
    // an untracked file cannot drop the array being returned.
    lookupOnTheFile(modelFile, PEPrj);
    return rootData;
  }

  @NonNull
  private Object[] getProjectFolders(IFile PEProjectFile, IPEProject PEProject, Object tgtObject) {
    Collection<IPEProjectTreeNode> nodes = new ArrayList<IPEProjectTreeNode>();
    String projectModeId = PEProject.getPEmodeIdentifier();
    for(PEProjectTreeNodeExtensionDescriptor contrib:treeNodeProviders) {
      // Contributors are matched against the project's PE mode identifier, and each contributor's
      // null result is skipped.
      if (contrib.isProjectModeSupported(projectModeId)) {
        Collection<IPEProjectTreeNode> folders = contrib.contributor.getProjectFolders(PEProjectFile, tgtObject);
        if (folders != null) {
          nodes.addAll(folders);
        }          
      }
    }
    return nodes.toArray();
  }
  
  private void lookupOnTheFile(IFile modelFile, IPEProject prj) {
    // The check, insert and listener registration happen under one lock, so each file gets this
    // provider added as a project listener only once, even when two threads expand it at the same
    // time.
    synchronized(trackedFiles) {
      if (!trackedFiles.contains(modelFile)) {
        if (projectContentHash.containsKey(modelFile) ) projectContentHash.remove(modelFile);
        trackedFiles.add(modelFile);
        prj.addListener(this);
        // With openProjectOnExpand off, the file node is refreshed right away so the loaded
        // project replaces the placeholder.
        if (!this.openProjectOnExpand) {
          updateSourceElement(modelFile);
        }
      }
    }
  }

  /**
   * Takes any IResource because resource events pass their resource here; resources that are not
   * tracked are ignored.
   */
  private void stopLookupOnProject(IResource modelFile) {
    synchronized(trackedFiles) {
      if (trackedFiles.contains(modelFile)) {
        trackedFiles.remove(modelFile);
        projectContentHash.remove(modelFile);
      }
    }
  }
   
  /* (non-Javadoc)
   * Method declared on ITreeContentProvider
   */
  public Object getParent(Object element)
  {
     // Only folder nodes know their parent; every other element answers null.
     if (element instanceof IPEProjectTreeNode) {
       IPEProjectTreeNode folder = (IPEProjectTreeNode)element;
       return folder.getParent(element);
     }
     return null;
  }
  
  /* (non-Javadoc)
   * Method declared on ITreeContentProvider
   */
  public boolean hasChildren(Object element) {
    if (element instanceof IPEProjectTreeNode) {
      IPEProjectTreeNode folder = (IPEProjectTreeNode)element;
      return folder.hasChildren(element);
    }
    else if (element instanceof UserFolder) {
      UserFolder f = (UserFolder)element;
      // A non-null collection counts as having children, even when it is empty.
      if (f.getChildren() != null) return true; else return false;
    }
    else if (element instanceof Bean) {
        Bean b = (Bean)element;
        // For a derived component whose parent item is missing or hides inherited methods and
        // events, only the inherited visibility entries count.
        if ((b.getParentBean() != null)&&((b.getParentItem() == null)||(!b.getParentItem().ShowInheritedMethodsEventsInPrjTree))){
          // derived component
          int siz = b.getInheritedBeansVisibility(true, false).size();
          if (siz > 0)
            return true;
          else
            return false;
        }
        else {
          int siz = b.getInheritedBeansVisibility(true, false).size();
          // Counts all method and event items, without the visibility and view-level filters that
          // getChildren applies.
          siz += b.getMethods().getItemsCount();
          siz += b.getEvents().getItemsCount();
          if (siz > 0)
            return true;
          else
            return false;
        }
    } 
    else if (element instanceof IFile)
    {
      IFile modelFile = (IFile)element;
      // Supported project files always report children, so the expand arrow is shown before the
      // project is loaded.
      if ((modelFile.getType() == IResource.FILE) && isSupportedFile(modelFile)) return true; else return false;
    }
    else if (element instanceof MethodItem) {
      return false;
    }
    else if (element instanceof EventItem) {
        return false;
    } else if (element instanceof GroupPred) {
        GroupPred group = (GroupPred)element;
        PropertyProvider provider = new PropertyProvider(group.getList());
        return !provider.getChildren(group).isEmpty();
    }
    return false;
  }
  
  public Object[] getElements(Object inputElement)
  {
    if(inputElement instanceof IAdaptable)
    {
      // The input is adapted to an IProject; inputs that cannot be adapted give no elements.
      IProject project = (IProject)((IAdaptable)inputElement).getAdapter(IProject.class);
      if(project != null)
      {
        // The project is opened
        ProjectPE pePrj = ProjectManager.getDefault().findProjectByEclipseProject(project);
        if (pePrj != null && pePrj.isStructureLoaded())
        {
          // During creation, the loading listener is also attached, so the tree and toolbars are
          // refreshed when loading progresses.
          if (pePrj.isProjectCreating()) 
            pePrj.addListener(loadingListener);
          // Delegates to the IPEProject branch of getChildren, which shares the cache with the
          // file node.
          return getChildren(pePrj);
        } 
        else if (pePrj != null) return getOpeningProjectContent(pePrj);
        
        // With no project object, the project file is looked up and shown with the offline
        // placeholder.
        IFile file = ProjectManager.getDefault().findPEProjectFile(project); // A closed project
        if (file != null) return getOfflineProjectContent(file);
        return NO_CHILDREN;
      }
    }
    
    return NO_CHILDREN;
  }
  
  /**
   * The placeholder carries the project file as its data.
   */
  private static Object[] getOfflineProjectContent(IFile file) {
    StringElement o = new StringElement();
    o.setLabel("Project is not opened yet.");
    o.setTooltip("Double click the project file to open it.");
    o.setData(file);
    return new Object[]{o}; 
  }
  
  private Object[] getOpeningProjectContent(IPEProject project) {
    StringElement o = new StringElement();
    o.setLabel("Project is being opened.");
    o.setTooltip("Please wait until the content is loaded.");
    o.setData(project);
    // Every call adds the shared loading listener; the listener removes itself on the first
    // partial-load or idle-update event.
    project.addListener(loadingListener);
    return new Object[]{o}; 
  }
  
  public void dispose()
  {
    //clean up everything
    stopWatching();
    // Unregisters from every tracked project still known to the manager; projects no longer found
    // cannot be reached here.
    synchronized(trackedFiles) {
      for (IFile file : trackedFiles) {
        ProjectPE prj = ProjectManager.getDefault().findProjectByFile(file);
        if (prj != null) prj.removeListener(this);
      }
      trackedFiles.clear();
    }
    viewer = null;
  }
  
  /* (non-Javadoc)
   * Method declared on IContentProvider
   */
  public void inputChanged(Viewer viewerInstance, Object oldInput, Object newInput)
  {
    // Tooltip support is installed only when the first viewer arrives and is a ColumnViewer.
    if (viewer == null && viewerInstance != null && viewerInstance instanceof ColumnViewer) {
      ColumnViewer columnViewer = (ColumnViewer)viewerInstance;
      SWTFactoryProxy.INSTANCE.getHtmlTooltipSupport(columnViewer, ToolTip.NO_RECREATE, false, new MyColumnViewerToolTipSupport(columnViewer));
    }
      
    // The cast requires the viewer to be a CommonViewer.
    viewer = (CommonViewer)viewerInstance;
  }

  /**
   * Elements with a pending refresh job. A job refreshes only if it can still remove its element,
   * so several requests for the same element made before the UI thread runs lead to one refresh:
   * three changes give three jobs, the first refreshes and the other two return.
   */
  protected final Set<Object> refreshRequirements = Collections.synchronizedSet(new HashSet<Object>());
  
  protected void refreshSourceElement(final Object element) {
    if (viewer==null || viewer.getTree().isDisposed()) return; // the viewer has been closed
    
    // On the UI thread, where Display.getCurrent is non-null, the refresh runs immediately.
    if (Display.getCurrent()!=null) {
      doRefreshSourceElement(element);
    } else {
      // A null element is never added, so its job always refreshes.
      if (element!=null) 
        refreshRequirements.add(element);
        UIJobHelper.runUIJobSystem(new Runnable() {
        public void run() {
          if ((element!=null) && (!refreshRequirements.remove(element))) return; //already processed
          doRefreshSourceElement(element);
        }
      }, viewer.getControl().getDisplay());
      return;
    }
  }

  private void updateSourceElement(final Object element) {
    if (element instanceof IResource) { 
      // Inaccessible resources, such as deleted or closed ones, are skipped.
      if (!((IResource)element).isAccessible())return;
    }
    if ((viewer == null) || viewer.getControl().isDisposed()) return;
    
    
    // A direct refresh happens only on the UI thread while the viewer is not busy; otherwise it is
    // posted as a UI job.
    if (Display.getCurrent()!=null && !viewer.isBusy()) {
      viewer.refresh(element);
    } else {
      UIJobHelper.runUIJobSystem(new Runnable() {
        public void run() {
          if ((viewer==null))return;
          viewer.refresh(element);
        }
      }, viewer.getControl().getDisplay());
      return;
    }
  }
  
  /**
   * Marks the element expanded, calls getChildren itself, which updates folder contents and may
   * fill the cache, then refreshes each child together with its labels. Any exception is logged
   * with its message only.
   */
  void doRefreshSourceElement(Object element)
  {
    if ((viewer==null) || viewer.getTree().isDisposed()) return;
    try {
        viewer.setExpandedState(element, true);
        Object[] children = getChildren(element);
        if(children != null) 
        {
          for(int i = 0; i < children.length; i++) 
          {
            viewer.refresh(children[i], true);
          }
        }
    } catch(Exception ex) {
      ProjectPanelActivator.logAppend(IStatus.ERROR, ex.getMessage());
    }
  }
  
  public void resourceChanged(IResourceChangeEvent event)
  {
    IResource res = event.getResource();
    IResourceDelta delta = event.getDelta();
    
    // In POST_CHANGE events, every added or changed tracked file in the delta gets a refresh; the
    // visitor returns true so it descends into every child delta.
    if (event.getType() == IResourceChangeEvent.POST_CHANGE)
    {
      try 
      {
        class Visitor implements IResourceDeltaVisitor {
          public boolean visit(IResourceDelta delta) {
            switch (delta.getKind()) {
              case IResourceDelta.ADDED:
                if (trackedFiles.contains(delta.getResource())) {
                  refreshSourceElement(delta.getResource());
                }
                break;
              case IResourceDelta.CHANGED:
                if (trackedFiles.contains(delta.getResource())) {
                  refreshSourceElement(delta.getResource());
                }
                break;
            }
            return true;
          }
        }
        delta.accept(new Visitor());
      } catch (CoreException e) {
        e.printStackTrace();
      }
    }

    if (res instanceof IProject) {
        IProject p = (IProject)res;
        ProjectPE modelFile = ProjectManager.getDefault().findProjectByEclipseProject(p);
        // When the manager no longer knows the closing or deleted project, the first tracked file
        // in that project is dropped. The break right after removal is needed because
        // stopLookupOnProject removes from trackedFiles while the loop is iterating it.
        if ((modelFile == null) && (event.getType() == IResourceChangeEvent.PRE_CLOSE || event.getType() == IResourceChangeEvent.PRE_DELETE)) {
           synchronized(trackedFiles) {
             for(IFile f : trackedFiles) {
                if (f.getProject().equals(res)) {
                  // the project object is already removed from the database
                  stopLookupOnProject(f);
                  break;
                }
             }
           }
        }
        if (trackedFiles.contains(modelFile)) {
          // should be trackable
        } else {
          return;
        }
    }
    
    // stopLookupOnProject ignores resources that are not in trackedFiles.
    switch(event.getType())
    {
      case IResourceChangeEvent.PRE_CLOSE: {
        stopLookupOnProject(res);
        break;
      }
      
      case IResourceChangeEvent.PRE_DELETE: {
        stopLookupOnProject(res);
        break;
      }
    }
  }
  
  protected void refreshProject(IPEProject project) {
    if(project != null) {
    	// Fires a label change with null before refreshing the project file's node.
    	ProjectLabelProvider.fireMyChangeLabelEvent(null);
      refreshSourceElement(project.getProjectFile());
    } else {
      ProjectPanelActivator.logAppend(IStatus.ERROR, Messages.ProjectContentProvider_UnknownProjectType);
    }
  }

  public void projectActivated(IPEProject project) {
  }

  public void projectChanged(IPEProject project) {
    if (viewer!=null)
      refreshProject(project);
  
    // The flag set by getChildren during creation is cleared before expansion, so the deferred
    // expansion happens once.
    if (project.getData(ProjectPanelActivator.PLUGIN_ID + KEY_EXPAND_FOLDERS_NEXT_UPDATE) != null) {
      project.setData(ProjectPanelActivator.PLUGIN_ID + KEY_EXPAND_FOLDERS_NEXT_UPDATE, null);
      Object[] children = projectContentHash.get(project.getProjectFile());
      if (children != null) {
        expandInterestingFolders(project, children);
      }
    }
  }

  public void projectClosing(IPEProject project) {
    final IFile modelFile = project.getProjectFile();
    // Tracking stops first, so the cache entry is gone and the later refresh does not reuse the
    // closed project's nodes.
    stopLookupOnProject(modelFile);
    // The file node is collapsed before it is refreshed, so it drops the closed project's tree without
    // opening the project again; expanding it again opens the project.
    if ((viewer == null) || viewer.getControl().isDisposed()) return;
    UIJobHelper.runUIJobSystem(new Runnable() {
      public void run() {
        if ((viewer == null) || viewer.getControl().isDisposed()) return;
        viewer.collapseToLevel(modelFile, AbstractTreeViewer.ALL_LEVELS);
        // A node under the file kept in the selection would be looked up again after the refresh,
        // which opens the project; the file takes its place.
        final IStructuredSelection selection = viewer.getStructuredSelection();
        // The selection is replaced only when the file has an item in the tree, the first selected
        // element is not a resource, and the selection belongs to the same Eclipse project.
        if ((viewer.testFindItem(modelFile) != null) && !(selection.getFirstElement() instanceof IResource)
            && modelFile.getProject().equals(ProjectSelectionHelper.getEclipseProjectFromSelection(selection))) {
          viewer.setSelection(new StructuredSelection(modelFile));
        }
        viewer.refresh(modelFile);
      }
    }, viewer.getControl().getDisplay());
  }

  public void projectGenerated(IPEProject project, boolean success) {
  }

  public void projectObjectAdded(IPEProject project, int objectType, String ID) {
    if (viewer!=null)
      refreshProject(project);
  }
  
  public void projectIdleUpdated(ProjectPE proj) {
    
    // the tree label provider need beans
    ProjectLabelProvider.fireMyChangeLabelEvent(proj.getBeansCopy());

    refreshProject(proj); // refresh project icons... all element will be force to refreshed!
  }

  /**
   * Method called exactly before project will be save and it will write its content into the file.
   * It can be used to set the content into resource before the save operation
   */
  public void projectBeforeSave(ProjectPE project) {
      
  }
  
  public void projectObjectAddInProgress(ProjectPE project, Object parameter1, Object parameter2) {
    if (viewer!=null)
    {
      refreshProject(project);
      
      // parameter1 is the object being added. It is selected unless it is a Comp marked as a
      // shared component, or a Comp whose type matches the one-shot
      // "inspector.donotfocus.componenttype" value, which is cleared once a Comp has read it.
      Object objForSelection = parameter1;

      if(objForSelection instanceof Comp)
      {
        Comp comp = (Comp)objForSelection;
        if(comp.getData("shared.component") != null)
          objForSelection = null;
        
        String typeToNotFocus = (String) project.getData("inspector.donotfocus.componenttype");
        if (typeToNotFocus != null) {
          if (typeToNotFocus.equals(comp.getType())) 
            objForSelection = null;
          project.setData("inspector.donotfocus.componenttype", null);
        }
      }
      
      // The first root folder that directly holds the object is expanded one level with the object
      // selected; if none holds it, the components folder is expanded instead, when it is present
      // among the roots.
      Object[] children = projectContentHash.get(project.getProjectFile());
      if(children != null)
      {
        IPEProjectTreeNode defaultFolder=null;
        boolean folderFound = false;
        for(final Object obj : children) {
          if(obj instanceof IPEProjectTreeNode) {
            IPEProjectTreeNode folder = (IPEProjectTreeNode)obj;
              updateFolderContent(folder);
              if(folder.hasChildren(parameter1)) {
                  if(folder.hasChild(parameter1)) {
                      expandElement(obj,1, objForSelection);
                      folderFound=true;
                      break;
                  }
              }
              // The components folder is remembered while searching; it is used only when the loop
              // ends without a match.
              if(DefaultPEProjectTreeNodeProvider.FOLDER_COMPONENTS_ID.equals(folder.getId())) defaultFolder=folder;
              
          }
        }
        if(defaultFolder != null && !folderFound) expandElement(defaultFolder, 1,objForSelection);
      }
    }
  }
  
  public void projectObjectDeleted(IPEProject project, int objectType, String ID) {
    if (viewer!=null)
      refreshProject(project);
  }

  public boolean projectQueryClosing(IPEProject project) {
    return false;
  }

  public boolean projectQueryGenerate(IPEProject project) {
    return false;
  }

  public boolean  projectQueryReload(IPEProject project, Object requestor) {
    return false;
  }

  public void projectReloaded(IPEProject project) {
    // A reload refreshes only the file node, through updateSourceElement, without expanding it.
    updateSourceElement(project.getProjectFile());
  }

  public void projectSaved(IPEProject project) {
  }

  public void projectCheckCompleted(
          IPEProject project,
          boolean  success
    ) {
      refreshProject(project);
  }

  public CommonViewer getViewer() {
    return viewer;
  }
  
  void refreshToolBars() {
    // Expects a non-null viewer; in the shown code it is called only from a UI job that has
    // already checked the viewer.
    CommonNavigator navigator = viewer.getCommonNavigator();
    if (navigator!=null) {
        final IWorkbenchPartSite site = navigator.getSite();
        if (site instanceof IViewSite) {
          final IViewSite viewSite = (IViewSite)site;
          viewSite.getActionBars().updateActionBars();
        }
    }   
  }
  
  /**
   * One shared listener instance is added to each loading project by getElements and
   * getOpeningProjectContent.
   */
  private IPEProjectEventsListener loadingListener = new ProjectLoadingListener();
  
  /**
   * Both load callbacks remove the listener from the project and schedule one full tree refresh
   * followed by a toolbar update.
   */
  class ProjectLoadingListener extends PEProjectSynchronousEventsAdapter {
    public void projectPartiallyLoaded(IPEProject project) {
      refreshToolbarAndRemoveListener(project);
    }

    public void projectIdleUpdated(ProjectPE project) {
      refreshToolbarAndRemoveListener(project);
    }
    
    private void refreshToolbarAndRemoveListener(IPEProject project) {
      // The listener is removed before the viewer check, so it detaches even when the viewer is
      // already gone.
      project.removeListener(this);
      
      if((viewer == null) || (viewer.getTree().isDisposed())) return;
      
      UIJob uiJob = new UIJob(viewer.getTree().getDisplay(), "Refresh Components View") {
        public IStatus runInUIThread(IProgressMonitor monitor) {
          if((viewer == null) || (viewer.getTree().isDisposed())) return Status.OK_STATUS;
          viewer.refresh(); // refresh project icons... all element will be force to refreshed!
          refreshToolBars();
          return Status.OK_STATUS;
        }
      };
      
      // Scheduled as a system job on the tree's display.
      uiJob.setSystem(true);
      uiJob.schedule();
    }
  }
}
