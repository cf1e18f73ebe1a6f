package ui;

import core.CellData;
import core.Const;
import core.DataFilaments;
import core.DataImage;
import core.DataParameters;
import core.DataProject;
import core.Filament;
import core.FilamentChain;
import core.Misc;

import java.awt.Point;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 *	@brief	Class for reading and writing image data files.
 */
public class IOImageData implements Misc {
	private File				m_xml_file;					// relative/absolute File path of the Image/DataFile
	private Document			m_xml_source_document;		// The XML source document (source of all DataFile data)
	private DocumentBuilder		m_document_builder;			// Creator for m_xml_source_document
	private Element				m_xml_root_element;			// Root element of m_xml_source_document
	/**
	 * Static but only set by the constructor; the static getRelativePath builds paths with it, so
	 * an instance must exist before it runs.
	 */
	private static String		m_path_separator;

	public IOImageData(File file) {
		m_xml_file = file;
		// cache the file.separator property (used for creating file paths)
		m_path_separator = System.getProperty("file.separator");
		// creating a document builder
		try {
			DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
			// do not resolve external entities or DTDs of the parsed files
			docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			docFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			docFactory.setExpandEntityReferences(false);
			m_document_builder = docFactory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			System.out.println("Fatal: failed to create DocumentBuilder! " + e.getMessage());
			// A null builder makes writeImageDataFile return false and getImage and read return
			// null instead of throwing.
			m_document_builder = null;
		}
		if (FilamentSensor.DEBUG) System.out.println("IOImageData object created ('" + m_xml_file + "').");
	}

	String getName()			{ return m_xml_file == null ? null : m_xml_file.getName(); }
	/**
	 * Unlike getName, these two assume m_xml_file is set.
	 */
	String getPath()			{ return m_xml_file.getPath(); }
	String getParentFolder()	{ return m_xml_file.getParent(); }

	void setTarget(File file) {
		m_xml_file = file;
	}

	public boolean writeImageDataFile(DataImage data) {
		if (m_document_builder == null) {
			System.out.println("Fatal: Can't save, docBuilder == null!");
			return false;
		}

		// creating new xml document
		m_xml_source_document = m_document_builder.newDocument();

		// creating root node
		m_xml_root_element = m_xml_source_document.createElement("FilamentSensorImageDataFile");
		m_xml_source_document.appendChild(m_xml_root_element);

		// saving img relative path
		Element element = m_xml_source_document.createElement("img_file");
		m_xml_root_element.appendChild(element);
		element.setAttribute("name", data.getImageName());
		// Stored relative to the data file's folder, so the pair can be moved together; see
		// getRelativePath for the case with only the root in common.
		String rel_path = getRelativePath(m_xml_file, data.getFile());
		element.setAttribute("path", rel_path);
		element.setAttribute("resolution", data.getResolution());
		element.setAttribute("dpi", "not_implemented");

		// saving cell_data
		element = m_xml_source_document.createElement("cell_data");
		m_xml_root_element.appendChild(element);
		element.setAttribute("center_x", "" + data.getCellData().getCenter().x);
		element.setAttribute("center_y", "" + data.getCellData().getCenter().y);
		element.setAttribute("area", "" + data.getCellData().getArea());
		element.setAttribute("aspect_ratio", "" + data.getCellData().getAspectRatio());
		element.setAttribute("long_half_axis", "" + data.getCellData().getLongHalfAxis());
		element.setAttribute("orientation", "" + data.getCellData().getOrientation());
		element.setAttribute("order_parameter", "" + data.getCellData().getOrderParameter());

		// saving image-specific parameter settings (<evaluation_settings>, etc.)
		if (!data.usesDefaultParameters()) {
			for (int type : DataParameters.ALL) {
				element = m_xml_source_document.createElement(DataParameters.getName(type));
				m_xml_root_element.appendChild(element);
				for (DataParameters.Any key : data.keySet(type))
					element.setAttribute(key.name(), "" + data.getParameter(key));
			}
		}

		// all filament CHAINS (not just those tracked:yes):
		Element chains = m_xml_source_document.createElement("filament_chains");
		m_xml_root_element.appendChild(chains);
		// The loop index is passed as the chain's number, so chains are numbered in their current
		// order on every save.
		for (int i=0; i<data.countChains(); ++i)
			chains.appendChild(data.getFilamentChain(i).toXML(m_xml_source_document, i, 0));

		// empty orientation_fields element
		Element fields = m_xml_source_document.createElement("orientation_fields");
		m_xml_root_element.appendChild(fields);

		// saving xml data to file
		// Written as UTF-8, the encoding that the XML header declares; the writer is closed on
		// failure too.
		try (FileWriter writer = new FileWriter(m_xml_file, StandardCharsets.UTF_8)) {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			StreamResult result = new StreamResult(writer);
			DOMSource source = new DOMSource(m_xml_source_document);
			transformer.transform(source, result);
		} catch(Exception e) {
			System.out.println("Error while saving '" + m_xml_file + "': " + e.getMessage());
			return false;
		}
		// only executed when no exception occured
		return Config.saveToDatabase(m_xml_file.getAbsolutePath(), 1);
	}

	/*
	 *	Data Reading Control Methods
	 */

	/**
	 *	Parses m_xml_file and returns the image file it refers to, or null if it names none or cannot be read.
	 */
	File getImage() {
		if (m_document_builder == null) return null;
		try {
			m_xml_source_document = m_document_builder.parse(m_xml_file);
			m_xml_root_element = m_xml_source_document.getDocumentElement();
		} catch (Exception e) {
			System.out.println("Could not read '" + m_xml_file + "':\n" + e.getMessage());
			return null;
		}

		// Any one of the three root tags is accepted, including the FilPicker project format and
		// the old FilTracker name.
		NodeList fplist = m_xml_source_document.getElementsByTagName("FilPickerProject");
		NodeList ftlist = m_xml_source_document.getElementsByTagName("FilTrackerImageDataFile"); // old standard name
		NodeList fslist = m_xml_source_document.getElementsByTagName("FilamentSensorImageDataFile");
		if(fplist.getLength() == 0 && ftlist.getLength() == 0 && fslist.getLength() == 0) {
			System.out.println("The specified file " + m_xml_file + " is valid XML, but does not seem to be a valid FilamentSensor-File...");
			return null;
		}

		NodeList fileList = m_xml_source_document.getElementsByTagName("img_file");
		File image_file;
		if(fileList.getLength() == 0) {
			image_file = null;
		} else {
			Element element = (Element) fileList.item(0);
			String path = element.getAttribute("path");
			String name = element.getAttribute("name");
			image_file = new File(path);
			// A relative path is taken relative to the data file's folder, with the name appended.
			// An absolute path only gets the name appended when name is given.
			if(!image_file.isAbsolute())
				path =  m_xml_file.getParent() + m_path_separator + path + m_path_separator + name;
			else if(name != "")
				path =  path + m_path_separator + name;
			image_file = new File(path);
			// converting the path to its canonical form
			try {
				// If canonicalisation fails, the uncanonicalised path is returned.
				image_file = image_file.getCanonicalFile();
			} catch(IOException e) {
				// Canonical path conversion failed
				if (FilamentSensor.DEBUG) System.out.println("Converting '" + path + "' to canonical path failed:\n" + e.getMessage());
			}
		}
		return image_file;
	}


	/**
	 *	Reads the contents of the XML file m_xml_file into a new DataImage.
	 *	The contents are not tested for sanity - in case of incorrect/unreconized XML, an unpredictable result is returned.
	 *	@return		DataImage - the newly created object on success, null if errors occur or if the XML does not seem to be a valid FilamentSensor File.
	 */
	public DataImage read(String image_path, DataParameters default_params, boolean force_defaults) {
		if (m_document_builder == null) return null;
		try {
			m_xml_source_document = m_document_builder.parse(m_xml_file);
			m_xml_root_element = m_xml_source_document.getDocumentElement();
		} catch (Exception e) {
			System.out.println("Could not read '" + m_xml_file + "':\n" + e.getMessage());
			return null;
		}


		// Validate the XML file (the correct root tag)
		NodeList list = m_xml_source_document.getElementsByTagName("FilPickerProject");
		// A FilPicker tag takes precedence over the FilamentSensor tags if both are present.
		if (list.getLength() != 0)		return readFilPicker(default_params, force_defaults);
		//        ...("FilTrackerImageDataFile")  OLD standard name for reverse compatibility;  new name in next line
		NodeList list_old = m_xml_source_document.getElementsByTagName("FilTrackerImageDataFile");
		list      = m_xml_source_document.getElementsByTagName("FilamentSensorImageDataFile");
		if (list_old.getLength() == 0 && list.getLength() == 0) {
			System.err.println("The specified file " + m_xml_file.getAbsolutePath() +
				" is valid XML, but does not seem to be a valid FilamentSensor-File...");
			return null;
		}
		// Read file contents in current FilamentSensor File format
		return readDataFile(image_path, default_params, force_defaults);
	}

	/**
	 *	Reads the contents of the XML file m_xml_file into a new DataImage (FilPicker format).
	 *	Called by read() in case of a FilPicker project file.
	 *	The contents are not tested for sanity - in case of incorrect/unreconized XML, an unpredictable result is returned.
	 *	@return		DataImage - the newly created object on success, null if the user declines to pick an image.
	 */
	private DataImage readFilPicker(DataParameters default_params, boolean force_defaults) {
		NodeList list;
		DataImage data;
 		// Import image, and ask user for import dir if the file was not found
		File image_file = readImageFile();
		String message = null;
		if(image_file == null)				message = "This project does not specifiy an image file.\nWould you like to import one?";
		else if(!image_file.exists())		message = "The file \"" + image_file + "\" was not found.\n" + "Would you like to search for it?";
		else if(!image_file.canRead())		message = "The file \"" + image_file + "\" could not be read.\n" + "Would you like to import another image?";
		if(message != null){
			if (JOptionPane.showOptionDialog(MainWindow.frame(), message, "Browse for image file?", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, null, null) != JOptionPane.YES_OPTION)
				return null;
			ImageFileChooser ifc = new ImageFileChooser();
			String folder = Config.get("LastFolders", "Import");
			if (folder != "") ifc.setCurrentDirectory(new File(folder));
			if (ifc.showOpenDialog(MainWindow.frame()) != JFileChooser.APPROVE_OPTION)	return null;
			image_file = ifc.getSelectedFile();
			Config.set("LastFolders", "Import", image_file.getParent());
		}
		// Read DataParameters
		DataParameters parameters = force_defaults ? default_params : DataParameters.fromXML(m_xml_source_document, default_params);
		parameters.completeFrom(DataProject.getDefaultParameters()).completeFrom(new DataParameters());
		// Create filaments from the selected nodes
		list =  m_xml_source_document.getElementsByTagName("filaments");
		List<Filament> filament_list = new ArrayList<Filament>();
		// Only the first <filaments> element is read; without one, no filaments are imported.
		for(Node n = (list.getLength() == 0) ? null : list.item(0).getFirstChild(); n != null; n = n.getNextSibling()) {
			// One malformed filament is skipped without discarding the rest of the file.
			try {	// skip nodes with missing or malformed attributes
				if(n.getNodeType() == Node.ELEMENT_NODE) {
					Element element = (Element) n;
					Filament fil = new Filament(new Point(Integer.parseInt(element.getAttribute("start_x")), Integer.parseInt(element.getAttribute("start_y"))),
							new Point(Integer.parseInt(element.getAttribute("end_x")), Integer.parseInt(element.getAttribute("end_y"))),
							Math.round(Const.MF * Double.parseDouble(element.getAttribute("width"))),
							element.getAttribute("keep").equals("yes"));
					filament_list.add(fil);
				}
			} catch(Exception e) {	// this Filament is not in a valid Node, continue
				if (FilamentSensor.DEBUG) System.out.println("Error parsing Filament '" + n + "': " + e.getMessage());
			}
		}
		// data extraction finished, creating the image_data
		data = new DataImage(image_file, null, parameters,
				new DataFilaments(filament_list)
			);
		if (FilamentSensor.DEBUG) System.out.println("XML successfully parsed, imported " + data.countFilaments() + " filaments.");
		return data;
	}

	/**
	 *	Reads the contents of the XML file m_xml_file into a new DataImage (FilamentSensor data file format).
	 *	Called by read() in case of a FilamentSensor/FilTracker image data file.
	 *	The contents are not tested for sanity - in case of incorrect/unreconized XML, an unpredictable result is returned.
	 *	@return		DataImage - the newly created object on success, null if the user declines to pick an image.
	 */
	private DataImage readDataFile(String image_path, DataParameters default_params, boolean force_defaults) {
		NodeList list;
		DataParameters parameters;
		DataImage data;
		if(image_path == null) image_path = "";
		// Import image, and ask user for import dir if the file was not found
		File image_file = readImageFile();
		String message = null;
		if(image_file == null)					message = "This data file does not specifiy an image file.\nWould you like to import one?";
		else if(!image_file.exists()) {
			// If image file was not found, look for it in image_path
			File tmp = new File(image_path + m_path_separator + image_file.getName());
			if (tmp.exists() && tmp.canRead())	image_file = tmp;
			else								message = "The file \"" + image_file + "\" was not found.\n" + "Would you like to search for it?";
		} else if(!image_file.canRead()) {
			File tmp = new File(image_path + m_path_separator + image_file.getName());
			if (tmp.exists() && tmp.canRead())	image_file = tmp;
			else								message = "The file \"" + image_file + "\" could not be read.\n" + "Would you like to import another image?";
		}
		if (message != null) {
			if (JOptionPane.showOptionDialog(MainWindow.frame(), message, "Browse for image file?", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, null, null) != JOptionPane.YES_OPTION)
				return null;
			ImageFileChooser ifc = new ImageFileChooser();
			String folder = Config.get("LastFolders", "Import");
			if (folder != "") ifc.setCurrentDirectory(new File(folder));
			if (ifc.showOpenDialog(MainWindow.frame()) != JFileChooser.APPROVE_OPTION)	return null;
			image_file = ifc.getSelectedFile();
			Config.set("LastFolders", "Import", image_file.getParent());
		}
		// Read Cell Data
		list = m_xml_source_document.getElementsByTagName("cell_data");
		CellData cell_data = null;
		// cell_data is optional; without it the DataImage gets null cell data.
		if (list.getLength() > 0) cell_data = new CellData((Element) list.item(0));
		// Read DataParameters
		parameters = force_defaults ? default_params : DataParameters.fromXML(m_xml_source_document, default_params);
		parameters.completeFrom(DataProject.getDefaultParameters()).completeFrom(new DataParameters());
		// Create filaments chains from the selected nodes
		list =  m_xml_source_document.getElementsByTagName("filament_chains");
		List<FilamentChain> chain_list = new ArrayList<FilamentChain>();
		for(Node chain = (list.getLength() == 0) ? null : list.item(0).getFirstChild(); chain != null; chain = chain.getNextSibling()) {
			// discarding all empty chains
			if(!chain.hasAttributes() || Long.parseLong(((Element) chain).getAttribute("length")) == 0) continue;
			chain_list.add(new FilamentChain(chain));
		}
		// Chain order in the file is kept, so the indices written by writeImageDataFile map back
		// to the same chains.
		DataFilaments filaments = new DataFilaments(chain_list, true);
		// data extraction finished, creating the image_data
		data = new DataImage(image_file, cell_data, parameters, filaments);
		if (FilamentSensor.DEBUG) System.out.println("XML successfully parsed, imported " + data.countChains() + " filament chains.");
		return data;
	}

	/**
	 *	Reads (XML) the path & filename of the associated image file and returns a File reference to it.
	 *	@returns	File reference pointing to image file, null if there is no img_file element in the XML file.
	 *	In this case, further action has to be taken (ask user for import).
	 *	N.B.:	the returned file is not checked for existence.
	 */
	private File readImageFile() {
		// the same reader code as in getImage()
		NodeList fileList = m_xml_source_document.getElementsByTagName("img_file");
		// Only the first img_file element is used.
		if(fileList.getLength() == 0) return null;
		Element element = (Element) fileList.item(0);
		String path = element.getAttribute("path");
		String name = element.getAttribute("name");
		File image_file = new File(path);
		if(image_file.isAbsolute()) {
			if(name != "") path = path + m_path_separator + name;
		} else path = m_xml_file.getParent() + m_path_separator + path + m_path_separator + name;
		image_file = new File(path);
		// converting the path to its canonical form
		try {
			image_file = image_file.getCanonicalFile();
		} catch(IOException e) {
			// Canonical path conversion failed
			if (FilamentSensor.DEBUG) System.out.println("Converting '" + path + "' to canonical path failed:\n" + e.getMessage());
		}
		return image_file;
	}

	/**
	 * Returns the path of target's parent directory relative to origin's parent directory.
	 * @param origin	Starting file
	 * @param target	Target file
	 * @return null if either argument is null, "." if both share the same parent directory,
	 *   the absolute parent path of target if the only common ancestor is the file system root.
	 *
	 * 1. check for nullness -> return null
	 * 2. find first common dir, -> path_fwd stores the subpath from it down to target's parent
	 * 3. while origin gets parents -> path_bak stores the directories (as "..") it takes to reach the common dir
	 * 4. return path_bak + path_fwd
	 */
	private static String getRelativePath(File origin, File target) {
		// Walks origin's ancestors upwards; for each one, scans target's ancestors for a match.
		// path_bak gains one ".." per step up. Example: origin /a/b/x.xml and target /a/c/img.tif
		// give "../c", and readImageFile later resolves /a/b/../c/img.tif.
		if(origin == null || target == null) return null;
		String path_bak = "", path_fwd = "";
		File origin_ancestor = origin.getParentFile();
		while (origin_ancestor != null) {
			File target_ancestor = target.getParentFile();
			while (target_ancestor != null && !origin_ancestor.equals(target_ancestor)) {
				path_fwd = target_ancestor.getName() + (path_fwd.equals("") ? "" : m_path_separator + path_fwd);
				target_ancestor = target_ancestor.getParentFile();
			}
			// common ancestor found below the file system root
			if (target_ancestor != null && origin_ancestor.getParentFile() != null) {
				String rel_path = path_bak + path_fwd;
				// Both files in the same folder give ".", which readImageFile turns into
				// parent/./name.
				return rel_path.isEmpty() ? "." : rel_path;
			}
			// The forward path depends on which origin ancestor is being tested, so it is rebuilt
			// from scratch on each outer pass.
			path_fwd = "";
			path_bak += ".." + m_path_separator;
			origin_ancestor = origin_ancestor.getParentFile();
		}
		// paths don't have any directory in common (besides the system root), we return the absolute target path instead
		return target.getParent();
	}
}
