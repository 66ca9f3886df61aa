/* Stand-in for the Processor Expert core (not the real engine): images are shared workbench images or plain placeholders (blank, or a cross for "disabled"), no art. */
package com.lorridor.core;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

import com.lorridor.core.items.EventItem;
import com.lorridor.core.items.MethodItem;
import com.lorridor.core.repositories.IComponentReference;

public class SharedPEImages {
	/** Decorator overlays (7x8) taken from the workbench; "disabled" is a plain red cross, the others are blank. */
	private static final Map<String, String> OVERLAYS = Map.of(
			"decorators/error.gif", ISharedImages.IMG_DEC_FIELD_ERROR, //$NON-NLS-1$
			"decorators/gen_freeze.gif", ISharedImages.IMG_DEC_FIELD_WARNING); //$NON-NLS-1$
	private static final Map<String, ImageDescriptor> descriptors = new HashMap<>();

	private static Image shared(String key) {
		return PlatformUI.isWorkbenchRunning() ? PlatformUI.getWorkbench().getSharedImages().getImage(key) : null;
	}

	/** CPU or component image; null only when no workbench runs. */
	public static Image getBeanImage(IComponentReference ref) {
		return shared(ref != null && ref.isProcessor() ? IDE.SharedImages.IMG_OBJ_PROJECT : ISharedImages.IMG_OBJ_ELEMENT);
	}

	/** Image of a tree element (component, folder, method, event); null for others. */
	public static Image getToolTipImage(Object element) {
		if (element instanceof UserFolder) {
			return shared(ISharedImages.IMG_OBJ_FOLDER);
		}
		if (element instanceof Comp) {
			return getBeanImage(((Comp) element).getComponentReference());
		}
		if (element instanceof MethodItem) {
			return shared(ISharedImages.IMG_TOOL_FORWARD);
		}
		if (element instanceof EventItem) {
			return shared(ISharedImages.IMG_TOOL_BACK);
		}
		return null;
	}

	/** Descriptor for an image path of the core, never null (7x8 placeholder, blank but for the disabled cross, unless a workbench overlay stands for it). */
	public static synchronized ImageDescriptor getPEImageDescriptor(String path) {
		ImageDescriptor descriptor = descriptors.get(path);
		if (descriptor == null) {
			String key = OVERLAYS.get(path);
			if (key != null && PlatformUI.isWorkbenchRunning()) {
				descriptor = PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(key);
			}
			if (descriptor == null) {
				ImageData blank = new ImageData(7, 8, 1, new PaletteData(new RGB(255, 255, 255), new RGB(192, 0, 0)));
				blank.transparentPixel = 0;
				for (int i = 0; i < 7 && path.endsWith("/disabled.gif"); i++) { //$NON-NLS-1$
					blank.setPixel(i, i, 1);
					blank.setPixel(6 - i, i, 1);
				}
				descriptor = ImageDescriptor.createFromImageDataProvider(zoom -> zoom == 100 ? blank : null);
			}
			descriptors.put(path, descriptor);
		}
		return descriptor;
	}
}
