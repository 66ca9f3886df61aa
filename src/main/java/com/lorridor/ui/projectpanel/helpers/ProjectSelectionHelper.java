package com.lorridor.ui.projectpanel.helpers;

import com.lorridor.core.Comp;
import com.lorridor.core.PEApi;
import com.lorridor.core.PEinterface.IPEProject;
import com.lorridor.core.ProjectManager;
import com.lorridor.core.ProjectPE;
import com.lorridor.core.items.InspItem;
import com.lorridor.ui.projectpanel.IPEProjectTreeNode;
import com.lorridor.utils.NonNull;
import com.lorridor.utils.Nullable;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.navigator.CommonNavigator;

/**
 * Provides methods for manipulation with projects based on their selections.
 *
 */
public class ProjectSelectionHelper
{
    /**
     * Returns Eclipse project selected in given navigator. If part site is null,
     * Navigation selection in Active part is saught.
     * @param workbenchPartSite part side for which page selection is saught.
     * @return Eclipse project selected in navigator or null if nothing is
     * selected in the active part.
     */
    public static IProject getSelectedProjectInNavigator(IWorkbenchPartSite workbenchPartSite) {
        // Get the selection from Eclipse Project View.

        IWorkbenchPage page = null;
        // With a part site its own page is used; without one, the active page of the active window
        // is used. Any missing link in that chain returns null.
        if (workbenchPartSite != null) {
            page = workbenchPartSite.getPage();
        }
        else
        {
            IWorkbench wb = PlatformUI.getWorkbench();
            if (wb == null) {
                return null;
            }
            IWorkbenchWindow win = wb.getActiveWorkbenchWindow();
            if (win == null) {
                return null;
            }
            page = win.getActivePage();
}

        if (page == null) {
            return null;
        }

        // The view registered under the project view id is expected to be a CommonNavigator;
        // findView returns null when that view is not open in this page.
        CommonNavigator navView = (CommonNavigator) page
                .findView(PEApi.getProjectViewId());

        if (navView == null) {
            return null;
        }

        ISelection selection = navView.getCommonViewer().getSelection();
        
        if (selection instanceof IStructuredSelection) {

            // With nothing selected, the navigator's input is adapted to IProject, so a navigator
            // rooted at one project still yields it. An adaptable input that has no IProject
            // adapter returns null here.
            if (selection.isEmpty()) {
                // Try return the input from navigator.
                Object obj = navView.getCommonViewer().getInput();
                
                if (obj instanceof IAdaptable) {
                    IAdaptable adapt = (IAdaptable)obj;

                    return (IProject)adapt.
                    getAdapter(IProject.class);
                }
            }

            // An empty selection whose input is not adaptable reaches here and finds nothing,
            // giving null.
            return getEclipseProjectFromSelection((IStructuredSelection)selection);
        }

        return null;
    }

    /**
     * Returns Eclipse project selected in given structured selection.
     * If more then one objects selected, return first found project.
     * @param selection
     * @return first found project or null.
     */
    @Nullable
    public static IProject getEclipseProjectFromSelection(IStructuredSelection selection) {

        // The first element matching any branch decides the result; elements matching none are
        // skipped. IResource is tested before IAdaptable so resources take the direct route.
        Object[] array = selection.toArray();

        for (Object res : array) {

            if (res instanceof IResource) {

                IResource proj = (IResource)res;
                return proj.getProject();
            }

            if (res instanceof Comp) {

                Comp comp = (Comp)res;
                return comp.getProject().getProjectFile().getProject();
            }

            if (res instanceof InspItem) {

                InspItem item = (InspItem)res;
                return item.getProject().getProjectFile().getProject();
            }

            // Other adaptables are asked for an IPEProject, which is mapped back to its Eclipse
            // project through its project file. A null adapter moves on to the next element.
            if (res instanceof IAdaptable) {

                IAdaptable adatp = (IAdaptable)res;

                IPEProject proj = (IPEProject)adatp.getAdapter(IPEProject.class);
                if (proj != null) {
                    return proj.getProjectFile().getProject();
                }
            }
        }

        return null;
    }

    /**
     * Return project from selected objects.
     * @return expert project or null if none is found.
     */
    public static IPEProject getExpertPrjInSelectedProject() {

        // Reads the project view's own selection provider. An empty selection falls back to the
        // navigator lookup for the active page; a project found there is wrapped as a one-element
        // selection so it goes through the same conversion.
        IWorkbench wb = PlatformUI.getWorkbench();
        IWorkbenchWindow win = wb.getActiveWorkbenchWindow();
        if (win == null) {
            return null;
        }
        IWorkbenchPage page = win.getActivePage();

        IViewPart view = page.findView(PEApi.getProjectViewId());
        if (view == null) {
            return null;
        }

        Object obj = view.getSite().getSelectionProvider().getSelection();
        if (obj == null) {
            return null;
        }

        if (!(obj instanceof IStructuredSelection)) {
            return null;
        }

        IStructuredSelection anselection = (IStructuredSelection)obj;

        if (anselection.isEmpty()) {
            // Try return selection from navigator.
            IProject project = getSelectedProjectInNavigator(null);

            if (project != null) {
                anselection = new StructuredSelection(project);
            }
        }

        // Only the first project is returned, following selection order.
        IPEProject[] projects = getProjectsFromSelection(anselection);
        
        if (projects.length > 0) {
            return projects[0];
        }

        return null;
    }
    
    /**
     * Returns currently selected expert project.
     * @param workbenchPartSite
     * @return Selected expert project or null.
     */
    public static ProjectPE getSelectedExpertProject(IWorkbenchPartSite workbenchPartSite) {
        // Exactly one open expert project is returned whatever is selected. With several, the
        // navigator selection must map to one of them; with none, null.
        Collection<ProjectPE> col = ProjectManager.getDefault().getProjectList().getProjects();

        Iterator<ProjectPE> iter = col.iterator();
        if (iter.hasNext() && col.size() == 1) {
            return iter.next();
        }

        if (col.size() > 1) {
            // Try to find one based on navigator's selection.
            IProject prj = ProjectSelectionHelper.getSelectedProjectInNavigator(workbenchPartSite);

            if (prj != null) {
                // Try to find Expert project.
                ProjectPE exPro = ProjectManager.getDefault().findProjectByEclipseProject(prj);

                if (exPro != null) {
                    return exPro;
                }
            }

            return null;
        }

        // No expert project opened.
        return null;
    }
    
    /**
     * Returns array of IPEProject objects found in given selection.
     * @param anselection
     * @return array of non-null IPEProjects found in the given projects or empty array.
     */
    @NonNull
    public static IPEProject[] getProjectsFromSelection(IStructuredSelection anselection) {

        // contains() keeps each project once, in the order first seen. IPEProject is tested first
        // and IResource before IAdaptable, so direct types win over adapters.
        Vector<IPEProject> projects = new Vector<IPEProject>();

        for (Object obj : anselection.toArray()) {

            IPEProject testProj = null;

            if (obj instanceof IPEProject) {

                testProj = (IPEProject)obj;
            }
            else
            if (obj instanceof IResource) {

                testProj = resourceToPEProject((IResource)obj);
            }
            else
            if (obj instanceof Comp) {

                testProj = ((Comp)obj).getProject();
            }
            else
            if (obj instanceof InspItem) {

                InspItem itm = (InspItem)obj;
                testProj = itm.getProject();
            }
            else
            if (obj instanceof IPEProjectTreeNode) {

                IPEProjectTreeNode node = (IPEProjectTreeNode)obj;
                testProj = node.getProject();
            }
            else
            if (obj instanceof IAdaptable) {
                
                IAdaptable adapt = (IAdaptable)obj;
                // An IResource adapter is preferred; the IProject adapter is asked only when there
                // is no resource adapter.
                IResource rsrc = (IResource)adapt.getAdapter(IResource.class);
                
                if (rsrc != null) {
                    testProj = resourceToPEProject(rsrc);
                }
                else {
                    // We may found an Expert project from Eclipse project.

                    IProject prj = (IProject)adapt.getAdapter(IProject.class);
                    if (prj != null) {
                        testProj = resourceToPEProject(prj);
                    }
                }
            }

            if ((testProj != null) && !projects.contains(testProj)) {
                projects.add(testProj);
            }
        }

        return projects.toArray(new IPEProject[0]);
    }

    /**
     * Return IPEProject instance relevant to given Eclipse resource.
     * @param file
     * @return IPEProject instance relevant to given Eclipse resource or null if none found.
     */
    @Nullable
    private static IPEProject resourceToPEProject(IResource file) {

        // Lookup order: the expert project registered for the resource's Eclipse project, then the
        // resource itself if it is a file with extension "pe" (compared exactly, without the dot),
        // then fixed file names in the project root.
        IPEProject testProj = ProjectManager.getDefault().findProjectByEclipseProject(file.getProject());

        if (testProj == null) {

            if ((file instanceof IFile)
                    && "pe".equals(file.getFileExtension())) {

                    testProj = ProjectManager.getDefault().
                                    getProject((IFile)file);
                }
        }

        // Maybe the selection was generator's element.
        if (testProj == null) {
            IFile pefile = null;

            // Names are tried in this order and the first existing file ends the search, even if
            // no expert project is found for it.
            for (String name : new String[] {"LorriDor.pe",
                    "DeviceInitialization.pe"}) {

                pefile = file.getProject().getFile(name);

                if (pefile.exists()) {
                    testProj = ProjectManager.getDefault().getProject(pefile);
                    break;
                }
            }
        }
        return testProj;
    }

}
