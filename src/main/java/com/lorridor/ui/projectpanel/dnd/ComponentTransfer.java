/*
 * Carries project components for drag and drop or the clipboard as a byte array under one
 * registered type. toByteArray writes a count, then one record per component: its id, type,
 * repository URL, class name, and the length and bytes of its saved state as pretty-printed XML.
 * nativeToJava reads the records back through fromByteArray and readComponent. Each component is
 * rebuilt from its repository by type, and its parsed state is attached under the "clipboard" data
 * key.
 */
package com.lorridor.ui.projectpanel.dnd;

import com.lorridor.core.Bean;
import com.lorridor.core.BeanManager;
import com.lorridor.core.CPU;
import com.lorridor.core.Comp;
import com.lorridor.core.Configuration;
import com.lorridor.core.PEApi;
import com.lorridor.core.repositories.IComponentReference;
import com.lorridor.core.repositories.IComponentRepository;
import com.lorridor.core.repositories.IComponentRepositoryCenter;
import com.lorridor.ui.projectpanel.ProjectPanelActivator;
import com.lorridor.utils.NonNull;
import com.lorridor.utils.Nullable;
import com.lorridor.utils.text.UtilsText;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.text.MessageFormat;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.TransferData;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class ComponentTransfer extends ByteArrayTransfer {
	private static ComponentTransfer	instance = new ComponentTransfer();

	@NonNull private static final String TYPE_NAME = "component-transfer-format";
	
	/**
	 * Registered when the class loads; it is the only id this transfer reports.
	 */
	private static final int TYPEID = registerType(TYPE_NAME);

	public static ComponentTransfer getInstance() {
		return instance;
	}

	@Override
	protected int[] getTypeIds() {
		return new int[] {TYPEID};
	}

	@Override
	protected String[] getTypeNames() {
		return new String[] {TYPE_NAME};
	}

	@Override
	protected void javaToNative(Object object, TransferData transferData) {
		assert object != null;
		// The object must be a Comp array; if encoding fails, nothing is handed to the native
		// side.
		byte[] bytes = toByteArray((Comp[])object);
		if( bytes != null )
			super.javaToNative(bytes, transferData);
	}

	public @Nullable byte[] toByteArray(@NonNull Comp[] components)
	{
		ByteArrayOutputStream	byteOut = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(byteOut);
		// Stays null when a write throws, so callers get null instead of partial data.
		byte[]	bytes = null;
		try {
			// For example, two components give a 4-byte count of 2 followed by two records.
			out.writeInt(components.length);
			for(Comp comp: components) {
				assert comp != null;
				writeComponent(comp, out);
			}
			out.close();
			bytes = byteOut.toByteArray();
		} catch (IOException e) {
		}
		return bytes;
	}
	
	private static void writeComponent(@NonNull Comp component, @NonNull DataOutputStream out) throws IOException {
		out.writeInt(component.getIDInt());
		out.writeUTF(component.getType());
		IComponentRepository	componentRepository = component.getComponentRepository();
		// An empty string marks a component without a repository; readComponent then searches
		// every repository by type.
		String url = componentRepository == null ? "" : componentRepository.getURL();
		out.writeUTF(url);
		out.writeUTF(component.getClass().getCanonicalName());
		
		Element componentState = new Element("PEObject");
		component.saveState(componentState, 2, -1L);
		componentState = BeanManager.getBeanLoader().fixTemplateState(componentState);
		XMLOutputter	outputter = new XMLOutputter();
		try {
			ByteArrayOutputStream	output = new ByteArrayOutputStream();
			Format	frmt = Format.getPrettyFormat();
			outputter.setFormat(frmt);
			
			outputter.output(componentState, output);
			// The length goes before the bytes so the reader can allocate and read exactly that
			// many.
			out.writeInt(output.size());
			out.write(output.toByteArray());
		} catch (Exception e) {
			ProjectPanelActivator.log(e);
		}
	}

	@Override
	protected Object nativeToJava(TransferData transferData) {
		byte[] bytes = (byte[])super.nativeToJava(transferData);
		assert bytes != null;
		return fromByteArray(bytes);
	}

	private static @Nullable Comp[] fromByteArray(@NonNull byte[] bytes) {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
		try {
			int n = in.readInt();
			int	idx=0;
			// The array length is the stored count; components that fail to load are skipped, so
			// slots from idx onward stay null.
			Comp[] objArray = new Comp[n];
	
			while(n-->0) {
				final Comp component = readComponent(in);
				if( component != null )
					objArray[idx++] = component;
			}
	
			return objArray;
		} catch (IOException e) {
			// A short or broken stream yields null rather than a partial array.
			return null;
		} catch (JDOMException e) {
			e.printStackTrace();
			return null;
		}
	}

	private static @Nullable Comp readComponent(@NonNull DataInputStream in)
			throws IOException, JDOMException {
		// Read only to step past the id that writeComponent wrote.
		in.readInt();	// component id, not used
		String type = UtilsText.safeString(in.readUTF());
		String repositoryUrl = in.readUTF();
		final String clazz;
		// older data has the class name in place of the repository URL
		if(repositoryUrl.startsWith("com.lorridor.core.")) {
			clazz = repositoryUrl;
			repositoryUrl="";
		}else{
			clazz = in.readUTF();
		}
		
		final int stateSize = in.readInt();
		final byte[] byteContent = new byte[stateSize];
		in.readFully(byteContent);
		
		SAXBuilder		sb = new SAXBuilder();
		// external entities are never resolved from transferred data
		sb.setEntityResolver(new EntityResolver() {
			@Override
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
		Document doc = sb.build(new ByteArrayInputStream(byteContent));
		Comp component = null;
		final IComponentRepositoryCenter componentRepositoryCenter = PEApi.getPEApplicationNonNull().getComponentRepositoryCenter();
		@Nullable IComponentRepository repository = componentRepositoryCenter.findRepositoryByUrl(repositoryUrl);
		if( repository == null && UtilsText.isEmpty(repositoryUrl) ) {	// no repository URL given: look the component up in any repository
			IComponentReference ref = componentRepositoryCenter.findAnyComponentRef(repositoryUrl, type, "");
			if( ref != null )
				repository = ref.getRepository();
		}
		// A Bean loads a non-processor component from the repository, and a Configuration loads
		// without one. Any other class loads a processor component, but only when a repository was
		// found.
		if(Bean.class.getCanonicalName().equals(clazz)) {
			if( repository != null )
			{
				assert type != null;
				IComponentReference componentReference = repository.getNonProcessorComponentByName(type);
				assert componentReference != null;
				component = BeanManager.getBeanLoader().loadBean(componentReference, null);
			}
		} else if(Configuration.class.getCanonicalName().equals(clazz)) {
			component = BeanManager.getBeanLoader().loadConfiguration();
		} else if( repository != null ) {
			assert type != null;
			IComponentReference componentReference = repository.getProcessorComponentByName(type);
			assert componentReference != null;
			component = BeanManager.getBeanLoader().loadCpuBean(componentReference, null);
			assert CPU.class.getCanonicalName().equals(clazz);
		}
		if(component!=null) {
			// The parsed state is attached to the new component, not applied to it here.
			component.setData("clipboard", doc.getRootElement());
		} else {
			// A component with no matching repository ends up here; it is logged as a warning and
			// returned as null, which fromByteArray skips.
			ProjectPanelActivator.logAppend(IStatus.WARNING, MessageFormat.format("Pasting unsupported component {0}", type));
		}
		return component;
	}
}
