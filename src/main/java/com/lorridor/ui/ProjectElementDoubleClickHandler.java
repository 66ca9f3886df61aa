package com.lorridor.ui;

import com.lorridor.core.Bean;
import com.lorridor.core.Comp;
import com.lorridor.core.ProjectOpenAdvisor;
import com.lorridor.core.items.EventItem;
import com.lorridor.core.items.EventName;
import com.lorridor.core.items.InspItem;
import com.lorridor.core.items.MethodItem;
import com.lorridor.ui.dialogs.ShellProvider;
import com.lorridor.ui.projectpanel.Messages;
import com.lorridor.ui.projectpanel.StringElement;
import com.lorridor.utils.NonNull;
import com.lorridor.utils.Nullable;
import com.lorridor.utils.text.UtilsText;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.navigator.CommonNavigator;

/**
 * Default double-click handling of project tree elements: the placeholder of a project that is not
 * opened yet opens the project; a component, method, event or interrupt opens its generated code
 * (Generated_Code/&lt;component&gt;.c) at the routine, or tells why there is none; other elements
 * expand or collapse.
 */
public class ProjectElementDoubleClickHandler {

	@NonNull
	private static final String GENERATED_CODE_FOLDER = "Generated_Code"; //$NON-NLS-1$

	@NonNull
	private static final String TEXT_EDITOR_ID = "org.eclipse.ui.DefaultTextEditor"; //$NON-NLS-1$

	private ProjectElementDoubleClickHandler() {
	}

	public static void doubleClickedOn(Object element) {
		if (element instanceof StringElement) {
			Object data = ((StringElement) element).getData();
			// the data of the "not opened yet" placeholder is the project file
			if (data instanceof IResource) {
				ProjectOpenAdvisor.getDefault().openProject(((IResource) data).getProject());
			}
			return;
		}
		Object owner = (element instanceof InspItem) ? ((InspItem) element).getCompOwner() : element;
		if (!(owner instanceof Comp) || ((Comp) owner).getProject() == null) {
			toggleExpansion(element);
			return;
		}
		Comp comp = (Comp) owner;
		String routine = null;
		boolean generating = true;
		String notGeneratedMessage;
		if (element instanceof MethodItem) {
			MethodItem method = (MethodItem) element;
			routine = routineName(method.getFullMethodName(), comp, method);
			generating = method.getGenerating();
			notGeneratedMessage = Messages.ViewCode_CodeForMethodHasNotBeenGenerated;
		} else if (element instanceof EventItem) {
			EventItem event = (EventItem) element;
			routine = routineName(event.getFullEventName(), comp, event);
			generating = event.getGenerating();
			notGeneratedMessage = Messages.ViewCode_CodeForEventHasNotBeenGenerated;
		} else if (element instanceof EventName && ((EventName) element).getInterruptLinkItem() != null) {
			routine = UtilsText.safeString(((EventName) element).getText());
			generating = !routine.isEmpty();
			notGeneratedMessage = Messages.ViewCode_CodeForISRHasNotFound;
		} else if (element instanceof Bean) {
			notGeneratedMessage = Messages.ViewCode_CodeForComponentHasNotBeenGenerated;
		} else {
			toggleExpansion(element);
			return;
		}

		IProject project = comp.getProject().getProjectFile().getProject();
		IFolder folder = project.getFolder(GENERATED_CODE_FOLDER);
		if (!folder.exists()) {
			showInformation(NLS.bind(Messages.ViewCode_EmptyActionNoFilesGenerated, project.getName()));
			return;
		}
		IFile componentFile = folder.getFile(comp.getName() + ".c"); //$NON-NLS-1$
		if (!componentFile.exists()) {
			showInformation(NLS.bind(Messages.ViewCode_CodeForComponentHasNotBeenGenerated, comp.getName()));
			return;
		}
		try {
			if (routine == null) {
				openEditor(componentFile, -1, 0);
				return;
			}
			if (generating) {
				// the component's file first, then the other generated C files
				List<IFile> files = new ArrayList<IFile>();
				files.add(componentFile);
				for (IResource member : folder.members()) {
					if (member instanceof IFile && "c".equals(member.getFileExtension()) && !member.equals(componentFile)) { //$NON-NLS-1$
						files.add((IFile) member);
					}
				}
				for (IFile file : files) {
					int offset = findRoutine(file, routine);
					if (offset >= 0) {
						openEditor(file, offset, routine.length());
						return;
					}
				}
			}
			showInformation(NLS.bind(notGeneratedMessage, routine.isEmpty() ? ((InspItem) element).getItemName() : routine));
		} catch (CoreException | IOException e) {
			MessageDialog.openError(ShellProvider.getAnyShellParent(Display.getDefault()), Messages.ViewCode_ErrorDialogTitle,
					e.getLocalizedMessage());
		}
	}

	/**
	 * @return the full routine name, or &lt;component&gt;_&lt;item&gt; when the item has none
	 */
	@NonNull
	private static String routineName(@Nullable String fullName, Comp comp, InspItem item) {
		return UtilsText.isEmpty(fullName) ? comp.getName() + "_" + item.getItemName() : fullName; //$NON-NLS-1$
	}

	/**
	 * @return the offset of the routine's definition in the file (a line that starts with a type and
	 *         then the name and "("), else of the first whole-word occurrence, else -1
	 */
	private static int findRoutine(IFile file, String routine) throws CoreException, IOException {
		String text;
		try (InputStream in = file.getContents(true)) {
			text = new String(in.readAllBytes(), file.getCharset());
		}
		String name = Pattern.quote(routine);
		Matcher definition = Pattern.compile("^[ \\t]*\\w[\\w \\t*]*?\\b(" + name + ")\\s*\\(", Pattern.MULTILINE).matcher(text); //$NON-NLS-1$ //$NON-NLS-2$
		if (definition.find()) {
			return definition.start(1);
		}
		Matcher word = Pattern.compile("\\b" + name + "\\b").matcher(text); //$NON-NLS-1$ //$NON-NLS-2$
		return word.find() ? word.start() : -1;
	}

	/**
	 * Opens the file in its default editor (the text editor when the file type has none) and
	 * selects the given range when offset is not negative.
	 */
	private static void openEditor(IFile file, int offset, int length) throws CoreException {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (window == null || window.getActivePage() == null) {
			return;
		}
		IEditorDescriptor descriptor = IDE.getDefaultEditor(file);
		IEditorPart editor = IDE.openEditor(window.getActivePage(), file,
				(descriptor != null && descriptor.isInternal()) ? descriptor.getId() : TEXT_EDITOR_ID);
		if (offset >= 0 && editor != null) {
			Map<String, Object> attributes = new HashMap<String, Object>();
			attributes.put(IMarker.CHAR_START, Integer.valueOf(offset));
			attributes.put(IMarker.CHAR_END, Integer.valueOf(offset + length));
			IMarker marker = file.createMarker(IMarker.TEXT, attributes);
			IDE.gotoMarker(editor, marker);
			marker.delete();
		}
	}

	/**
	 * Other elements (folders) expand or collapse, as in a navigator without an open action.
	 */
	private static void toggleExpansion(Object element) {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		IWorkbenchPart part = (window != null && window.getActivePage() != null) ? window.getActivePage().getActivePart() : null;
		if (part instanceof CommonNavigator) {
			TreeViewer viewer = ((CommonNavigator) part).getCommonViewer();
			if (viewer.isExpandable(element)) {
				viewer.setExpandedState(element, !viewer.getExpandedState(element));
			}
		}
	}

	private static void showInformation(String message) {
		MessageDialog.openInformation(ShellProvider.getAnyShellParent(Display.getDefault()), Messages.ViewCode_ErrorDialogTitle,
				message);
	}
}
