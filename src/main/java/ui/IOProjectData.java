package ui;

import core.DataImage;
import core.DataParameters;
import core.DataProject;

import java.awt.FileDialog;
import java.io.File;
import java.io.FileFilter;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;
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
 * Write and read project files, which map data files (.xml suffix) to their
 * associated image files. The project itself is stored in another XML file.
 * Derived from DataProject.
 */
public class IOProjectData extends DataProject {

    private Document m_xml_source_document;
    private DocumentBuilder m_document_builder;
    private Element m_xml_root_element;
    private String m_path_separator;
    private File m_project_file;
    /**
     * Set by the constructor from loadProject() or newProject() and exposed through valid(); when
     * false, m_files stays the empty list created in the constructor.
     */
    private boolean m_valid;

    /**
     * @param load if true, loads a project from disk, else starts a new one
     */
    public IOProjectData(boolean load) {
        m_processed_images = new ArrayList<DataImage>();
        // Used only when saveImageData() joins the project folder with a generated data file name.
        m_path_separator = System.getProperty("file.separator");

        m_default_parameters = new DataParameters();
        // Stays null until a project is loaded or a folder or file is chosen; getName() reports
        // "New Project" while it is null.
        m_project_file = null;
        m_files = new ArrayList<Files>();
        m_force_defaults = false;

        // Obtain the document builder:
        try {
            DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
            // Do not resolve DTDs or external entities from project files:
            docFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            m_document_builder = docFactory.newDocumentBuilder();
        }
        catch (ParserConfigurationException e) {
            System.err.println("FilamentSensor IOProjectData: Failed to create DocumentBuilder: " + e.getMessage());
            m_document_builder = null;
        }

        // A failed load or a cancelled dialog never throws from here; the outcome is only recorded
        // in m_valid.
        if (load) {
            m_valid = loadProject();
            if (!m_valid) System.out.println("Failed loading project. Image list remains empty.");
        }
        else {
            m_valid = newProject();
            if (!m_valid) System.out.println("Failed creating new project. Image list remains empty.");
        }
        // A valid project replaces the open one, whose settings new picking tabs use.
        if (m_valid) m_open_project = this;
    }

    /**
     * Checks whether a particular file is contained in the current project.
     * @param file The file to be looked up
     * @return true if the file was found, false otherwise
     */
    public boolean contains(File file) {
        // Both members of each pair are compared, so an image file and a data file are both found.
        // File.equals compares path names, so two different path forms of the same file do not
        // match.
        for(Files pair: m_files) {
            if (file.equals(pair.image()) || file.equals(pair.data())) return true;
        }
        return false;
    }

    /**
     * @return the number of image files in this project
     */
    public int getLength() {
        return m_files.size();
    }

    /**
     * Get the i-th image file name in this project
     * @param number zero-based index of the image file to be obtained
     * @return the image file name
     */
    public File getImageFile(int number) {
        // Throws IndexOutOfBoundsException for a number outside 0 to getLength()-1. Indices refer
        // to the sorted list.
        return m_files.get(number).image();
    }

    /**
     * Get the i-th data file name in this project
     * @param number zero-based index of the data file to be obtained
     * @return the data file name, or NULL if the image has no data file
     */
    public File getDataFile(int number) {
        return m_files.get(number).data();
    }

    /**
     * Given an image file name, return its associated data file, if any
     * @param image_file The image file for which to find a corresponding data file
     * @return null if no data file exists for the image file
     */
    public File getDataForImage(File image_file) {
        // The first pair with this image wins; null is returned both for an unknown image and for
        // an image listed without a data file.
        for(Files pair: m_files) {
            if (image_file.equals(pair.image())) return pair.data();
        }
        return null;
    }

    /**
     * Updates only the first pair whose image equals image_file. Returns false, leaving m_files
     * unchanged, when the image is not in the project.
     */
    private boolean setDataForImage(File image_file, File data_file) {
        for(Files pair: m_files) {
            if (image_file.equals(pair.image())) {
                pair.setData(data_file);
                return true;
            }
        }
        return false;
    }

    /**
     * @return the project file name without its .xml suffix, or "New Project"
     */
    public String getName() {
        // Only a trailing, lower-case ".xml" is stripped: "run1.xml" gives "run1", while
        // "run1.XML" is returned unchanged.
        return (m_project_file == null) ? "New Project" :
            m_project_file.getName().replaceAll("\\.xml$", "");
    }

    /**
     * @return The name of the image file path of this project
     */
    public File getImagePath() {
        // Uses the parent folder of the first listed image only.
        if((m_files == null) || m_files.isEmpty()) return null;
        else return m_files.get(0).image().getParentFile();
    }

    /**
     * @return The name of the data file path of this project.
     */
    public File getDataPath() {
        return new File(m_project_file.getParent());
    }

    /**
     * @return true if the project is valid (i.e. could be loaded or created), else false.
     */
    public boolean valid() {
        return m_valid;
    }

    private void loadDataFiles(NodeList element_list,
            File image_folder, File data_folder,
            List<Files> result_list,
            List<File> result_list_images,
            List<File> result_list_data) {
        // Only the children of the first file_pairs element are read. Element names such as files0
        // and files1 are ignored; only the image and data attributes count. Text nodes from
        // indentation fail the node type check and are skipped.
        for(Node n = element_list.item(0).getFirstChild(); n != null; n = n.getNextSibling()) {
            try {
                if (n.getNodeType() == Node.ELEMENT_NODE) {
                    Element e = (Element)n;
                    // Project files store bare file names, so each name is resolved against
                    // image_folder. A missing image attribute gives "", which makes the path point
                    // at the folder itself and fail the isFile() check below.
                    File image_file = new File(image_folder.getCanonicalPath() +
                            File.separator + e.getAttribute("image"));

                    // Paranoia: Be safe when trusting third party files:
                    if(!(image_file.exists() && image_file.canRead() && image_file.isFile()))
                        continue;
                    // The canonical form is what later File.equals lookups compare. If it cannot
                    // be built, the joined path is kept and the entry is still added.
                    try {
                        image_file = image_file.getCanonicalFile();
                    } catch (IOException ex) {
                        if (FilamentSensor.DEBUG)
                            System.out.println("Converting '" + image_file.getPath() + "' to canonical path failed:\n"
                                + ex.getMessage());
                    }

                    // Without a data folder no data file is attached, even if the entry names one.
                    // An empty data attribute also means no data file. Unlike the image, the data
                    // file is not tested for existence here.
                    File data_file = null;
                    if(data_folder != null) {
                        data_file = (e.getAttribute("data").equals("")) ? null :
                            new File(data_folder.getCanonicalPath() +
                                File.separator + e.getAttribute("data"));
                    }

                    // We allow an empty data file member, i.e. allow project files that
                    // do not have data file listed:
                    result_list.add(new Files(image_file, data_file));
                    result_list_images.add(image_file);
                    if (data_file != null) result_list_data.add(data_file);
                }
            }
            catch (Exception e) {
                if (FilamentSensor.DEBUG)
                    System.out.println("Error parsing Filament '" + n + "': " + e.getMessage());
            }
        } // for(n...)
    } // private loadDataFiles(...)

    /**
     * Adds every .xml file in data_folder that no file_pairs entry referenced. Each one is paired
     * with the image it names, or else with an image the user picks. Data files for which the user
     * picks nothing are left out.
     */
    private void checkDataFiles(
            File data_folder, File image_folder,
            List<Files> result_list,
            List<File> result_list_images,
            List<File> result_list_data) {
        // Now check for data files that have not been loaded:
        FileFilter xml_filter = new FileExtensionFilter("XML File", "xml");
        List<File> data_list = (data_folder == null) ? new ArrayList<File>() :
            new ArrayList<File>(Arrays.asList(data_folder.listFiles(xml_filter)));
        // The project file is XML as well and usually lies in the data folder, since saveProject()
        // writes its parent as data_path. It must not be read as image data.
        if(data_list.contains(m_project_file)) {
            System.out.println("Project file found in data folder...");
            data_list.remove(m_project_file);
        }
        for(File data_file : data_list) {
            if (!result_list_data.contains(data_file)) {
                // This file was not yet included in m_files.
                // Check if the data file specifies the image file (even though its own):
                IOImageData image_data = new IOImageData(data_file);
                File image_file = image_data.getImage();
                // The named image is accepted only if it lies directly in image_folder. Any other
                // folder, or no image at all, makes the user choose.
                if ((image_file == null) || !image_file.getParentFile().equals(image_folder)) {
                    System.out.println("Data file specifies no or invalid image.");
                    image_file = Dialogs.load(false, image_folder, "Choose image file for " + data_file.toString());
                    if ((image_file == null) || !image_file.exists() || !image_file.canRead() || !image_file.isFile()) {
                        System.out.println("No image file given. Skipping data file.");
                        continue;
                    }
                    try {
                        image_file = image_file.getCanonicalFile();
                    } catch (IOException ex) {
                        if (FilamentSensor.DEBUG)
                            System.out.println("Converting '" + image_file.getPath() + "' to canonical path failed:\n"
                                + ex.getMessage());
                    }
                }

                // Recording the image keeps the scan of image_folder in loadProject() from adding
                // it a second time without data.
                result_list.add(new Files(image_file, data_file));
                result_list_images.add(image_file);
            }
        }

    }

    /**
     * Load a data project as prepared by FilamentSensor
     * @return true if the loading process could be successfully completed, else false.
     * The project data may yet be found invalid if image incompatibilities were found.
     * See IOProjectData.valid()
     */
    private boolean loadProject() {
        m_project_file = Dialogs.load(false, "Load FilamentSensor project");
        if (m_project_file == null) return false;

        if(m_document_builder == null) {
            System.out.println("Fatal: Can't open, docBuilder == null!");
            return false;
        }
        try {
            // Try to parse the file as XML:
            m_xml_source_document = m_document_builder.parse(m_project_file);
            m_xml_root_element = m_xml_source_document.getDocumentElement();
        }
        catch (Exception e) {
            System.out.println("Could not read '" + m_project_file + "':\n" + e.getMessage());
            return false;
        }

        // Check if the file is a valid FilamentSensor project file:
        NodeList element_list = m_xml_source_document.getElementsByTagName("FilamentSensorProjectDataFile");
        // Either root name is accepted. getElementsByTagName searches the whole tree, so the
        // element need not be the document root.
        if(element_list.getLength() == 0) {
            // Also accept the alternative root element name:
            element_list = m_xml_source_document.getElementsByTagName("FilTrackerProjectDataFile");
            if(element_list.getLength() == 0) {
                System.err.println("The specified file is valid XML, but does not seem to " +
                        "be a valid FilamentSensor project file...");
                return false;
            }
        }

        element_list = m_xml_source_document.getElementsByTagName("paths");
        File image_folder = null, data_folder = null;
        // Without a paths element, data_folder stays null: no data files are attached, and only
        // the images of the chosen folder are loaded.
        if (element_list.getLength() == 0) {
            // No paths element. Ask for image path:
            System.out.println("Project file does not specify image folder.");
            image_folder = Dialogs.load(true, "Locate image files");
            if (image_folder == null) return false;
        } else {
            Element e = (Element)element_list.item(0);
            image_folder = new File(e.getAttribute("image_path"));
            data_folder = new File(e.getAttribute("data_path"));
            // Anything but a case-insensitive "true", including a missing attribute, gives false.
            m_force_defaults = Boolean.parseBoolean(e.getAttribute("force_defaults"));
        }

        // Repeats until the image folder is usable or the user cancels the folder dialog. A cancel
        // ends the loop, and the load fails.
        do {
            if(image_folder.exists() && image_folder.canRead() && image_folder.isDirectory())
            {
                // Blend out the corner case that the project is not situated in the same folder
                // as the data files it claims to!
                if (data_folder != null && !data_folder.equals(m_project_file.getParentFile())) {
                    System.out.println("Project file specifies data path\n'" + data_folder + "'\n" +
                            "but is itself located at\n'" + m_project_file.getParent() + "'.");
                    data_folder = Dialogs.load(true, data_folder, "Locate data files");
                }
                // A cancelled dialog leaves data_folder null, which is allowed: the project then
                // loads without data files.
                while (data_folder != null) {
                    if(data_folder.exists() && data_folder.canRead() && data_folder.isDirectory())
                    {
                        break;
                    }
                    System.out.println("Specified data folder is invalid.");
                    data_folder = Dialogs.load(true, data_folder, "Locate data files");
                }

                // Okay, if we have a valid image directory, read and check the parameters:
                m_default_parameters = DataParameters.fromXML(m_xml_source_document, new DataParameters());

                List<Files> result_list = new ArrayList<Files>();
                List<File> result_list_images = new ArrayList<File>();
                List<File> result_list_data = new ArrayList<File>();

                // Import the registered image/data files first:
                element_list = m_xml_source_document.getElementsByTagName("file_pairs");
                // Registered pairs are read first, so checkDataFiles() and the image scan below
                // skip the files already listed.
                if(element_list.getLength() != 0) {
                    loadDataFiles(element_list, image_folder, data_folder,
                            result_list, result_list_images, result_list_data);
                }

                // Now check for data files that have not been loaded:
                if(data_folder != null) {
                    checkDataFiles(data_folder, image_folder, result_list,
                        result_list_images, result_list_data);
                }

                // We still might have image files that do not have a data file associated.
                // Import them as well (happens if not everything was yet processed in the
                // last session).
                FileFilter image_filter = new FileExtensionFilter("Image File", "png", "bmp", "jpg", "jpeg", "gif");
                List<File> image_list = new ArrayList<File>(Arrays.asList(image_folder.listFiles(image_filter)));
                if (image_list != null) {
                    for(File image_file : image_list) {
                        if(!result_list_images.contains(image_file)) {
                            // Okay, this file has not yet been processed:
                            result_list.add(new Files(image_file, null));
                        }
                    }
                }

                m_files = result_list;
                // Sorting uses the natural order of Files, so positions do not follow insertion
                // order. getImageFile(i) and getDataFile(i) index this sorted list.
                Collections.sort(m_files);
                // Nothing processed earlier belongs to the new list, so saveImageData() must not
                // write it.
                m_processed_images.clear();
                return true;
            }
            System.out.println("Specified image folder is invalid.");
            image_folder = Dialogs.load(true, image_folder, "Locate image files");
        } while (image_folder != null);
        return false;
    }

    /**
     * Prompts via FileDialog for the location of the folder holding a collection
     * of images related to this project.
     * @return true if the project could be created, false if the user canceled
     * or no images were found
     */
    private boolean newProject() {
        File image_folder = Dialogs.load(true, "Determine image folder");
        if(image_folder == null) return false;
        if (FilamentSensor.DEBUG)
            System.out.println("Path: " + image_folder.getAbsolutePath());

        while (true) {
            if(image_folder.exists() && image_folder.canRead() && image_folder.isDirectory()) {
                // Okay, we have a valid directory.
                // Fill the list of image files.
                FileFilter image_filter = new FileExtensionFilter("Image File", "png", "bmp", "jpg", "jpeg", "gif");
                List<File> image_list = new ArrayList<File>(Arrays.asList(image_folder.listFiles(image_filter)));
                // A folder without any png, bmp, jpg, jpeg or gif file ends creation with false,
                // without asking for another folder.
                if (image_list == null || image_list.isEmpty()) return false;

                List<Files> result_list = new ArrayList<Files>();
                List<File> result_list_images = new ArrayList<File>();

                File data_folder = null;

                // Only YES_OPTION leads to the data folder prompt; NO or closing the dialog skips
                // importing data files.
                if (JOptionPane.showOptionDialog(MainWindow.frame(),
                        "Do you want to import data files related to the images?",
                        "Browse for data folder?",
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.QUESTION_MESSAGE,
                        null,
                        null, null) == JOptionPane.YES_OPTION) {

                    data_folder = Dialogs.load(true, image_folder, "Locate data folder");
                    while (data_folder != null) {
                        if(data_folder.exists() && data_folder.canRead() && data_folder.isDirectory()) {
                            break;
                        }
                        System.out.println("Specified data folder is invalid.");
                        data_folder = Dialogs.load(true, data_folder, "Locate data folder");
                    }
                }

                if (data_folder != null) {
                    // Import the registered image/data files first:
                    m_project_file = data_folder;
                    FileFilter xml_filter = new FileExtensionFilter("XML File", "xml");
                    List<File> data_list = (data_folder == null) ? new ArrayList<File>() :
                        new ArrayList<File>(Arrays.asList(data_folder.listFiles(xml_filter)));
                    // Every .xml file in the folder is treated as a data file. A cancelled image
                    // choice skips only that file.
                    for(File data_file : data_list) {
                        System.out.println("Processing data file " + data_file.getAbsolutePath());
                        // Check if the data file specifies the image file (even though its own):
                        IOImageData image_data = new IOImageData(data_file);
                        File image_file = image_data.getImage();
                        // Same rule as in checkDataFiles(): the image must lie directly in
                        // image_folder, otherwise the user picks one.
                        if ((image_file == null) || !image_file.getParentFile().equals(image_folder)) {
                            System.out.println("Data file " + data_file.getAbsolutePath() + " specifies no or invalid image.");
                            image_file = Dialogs.load(false, image_folder,
                                    "Choose image file for " + data_file.toString());
                            if (image_file == null) {
                                System.out.println("No image file given. Skipping data file.");
                            }
                        }

                        if(image_file != null) {
                            System.out.println("Adding: image = " + image_file.getAbsolutePath() + ", data = " + data_file.getAbsolutePath());

                            result_list.add(new Files(image_file, data_file));
                            result_list_images.add(image_file);
                        }
                    } // for(File data_file : data_list)
                } // if (data_folder != null)

                // Add the images for which we have no data:
                for(File image_file : image_list) {
                    // Images already paired with a data file are not added again.
                    if(!result_list_images.contains(image_file)) {
                        // Okay, this file has not yet been processed:
                        result_list.add(new Files(image_file, null));
                    }
                }

                m_files = result_list;
                Collections.sort(m_files);
                m_processed_images.clear();
                return true;
            }
            System.out.println("Specified image folder is invalid.");
            // Asks again, starting from the rejected folder, until a usable folder is chosen or
            // the dialog is cancelled.
            image_folder = Dialogs.load(true, image_folder, "Determine image folder");
            if (image_folder == null) return false;
        }
    } // newProject()

    /**
     * Iterates through the internal list of processed images and saves them
     * into xml files located in the folder of m_project_file.
     * Each file is named after its image file, with dots replaced by
     * underscores and the suffix .xml appended.
     * @return true if all files could be successfully written, else false.
     */
    private boolean saveImageData() {
        for(DataImage data : m_processed_images) {
            String path = m_project_file.getParent(), name = data.getImageName();
            File image_file = data.getFile();
            // Will only be NULL if something has gone very wrong.

            if("".equals(name)) {
                // DataImage has not yet retrieved the image name from the data file.
                System.out.println("DataImage object lacks image file name.");
                // Better ask the user where to store this:
                FileDialog fd = new FileDialog(MainWindow.frame(), "Save image data file", FileDialog.SAVE);
                fd.setDirectory(path);
                fd.setVisible(true);
                if(fd.getFile() == null) {
                    System.out.println("Invalid file name.");
                    return false;
                }
                path = fd.getDirectory() + File.separator + fd.getFile();
            } else {
                // Example: image "cell.01.tif" is saved as "cell_01_tif.xml" in the project
                // folder. Replacing the dots keeps the image suffix out of the data file name.
                name = name.replaceAll("\\.", "_") + ".xml";
                path += m_path_separator + name;
            }

            File data_file = new File(path);
            IOImageData save_file = new IOImageData(data_file);
            // Stops at the first failed write. m_processed_images is then left intact, so the
            // files already written are written again on the next save.
            if (!save_file.writeImageDataFile(data)) {
                System.out.println("Saving file '" + name + "' to '" + path + "' failed.");
                return false;
            }
            // Update the data files list:
            if(!setDataForImage(image_file, data_file)) {
                System.out.println("The image file " + image_file.getAbsolutePath() + " listed by the data object is not part of the project!");
            }
        }
        // Cleared only after every write has succeeded.
        m_processed_images.clear();
        return true;
    } // saveImageData()

    /**
     * Saves project data into the project file. This method will first ask for a
     * file name via a FileDialog.
     * @return true if the file could be successfully written, else false.
     */
    public boolean saveProject() {
        // The project file must be chosen first, because saveImageData() writes the data files
        // into its folder.
        m_project_file = Dialogs.save(false, "Save FilamentSensor project");
        if (m_project_file == null) return false;

        if(m_document_builder == null) {
            System.out.println("Fatal: Can't save, docBuilder == null!");
            return false;
        }

        // Prior to saving the project, everything that needs to be saved has to be saved!
        if(!saveImageData()) {
            System.out.println("Failed saving image data.");
            return false;
        }

        // We must not overwrite the image data with what we want to save now!
        if (m_project_file.exists()) {
            if (JOptionPane.showOptionDialog(MainWindow.frame(),
                    "Warning! You might be overwriting an image data file " +
                    "with the project file!\n" +
                    "(If you derived the project file name from an image " +
                    "file name.)\n" +
                    "This would result in loss of data! Continue anyway?",
                    "File name collision",
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.WARNING_MESSAGE,
                    null, null, null) != JOptionPane.YES_OPTION) {
                // A second choice is written without another collision prompt. Cancelling it
                // aborts the save, but the data files are already written.
                m_project_file = Dialogs.save(false, "Save FilamentSensor project");
                if (m_project_file == null) return false;
            }
        }

        // A new document...
        m_xml_source_document = m_document_builder.newDocument();
        m_xml_root_element = m_xml_source_document.createElement("FilamentSensorProjectDataFile");
        m_xml_source_document.appendChild(m_xml_root_element);

        Element element = m_xml_source_document.createElement("paths");
        m_xml_root_element.appendChild(element);
        // Requires at least one file in m_files. The image folder is taken from the first listed
        // image only.
        element.setAttribute("image_path", m_files.get(0).image().getParent());
        // On load, a data_path that differs from the folder the project file is found in makes the
        // user locate the data folder again.
        element.setAttribute("data_path", m_project_file.getParent());
        element.setAttribute("force_defaults", String.valueOf(m_force_defaults));

        if (m_default_parameters != null) {
            // One element per parameter type, named by DataParameters.getName, holding one
            // attribute per key. On load, the whole document is handed to DataParameters.fromXML.
            for(int type : DataParameters.ALL) {
                element = m_xml_source_document.createElement(DataParameters.getName(type));
                m_xml_root_element.appendChild(element);
                for(DataParameters.Any key: m_default_parameters.keySet(type)) {
                    element.setAttribute(key.name(), String.valueOf(m_default_parameters.getParameter(key)));
                }
            }
        }

        Element pairs = m_xml_source_document.createElement("file_pairs");
        m_xml_root_element.appendChild(pairs);
        for (int i = 0 ; i < m_files.size() ; ++i) {
            DataProject.Files pair = m_files.get(i);
            // Entries are written in sorted m_files order, and the loader reads them in document
            // order. The index in the name is not read back.
            element = m_xml_source_document.createElement("files" + i);
            pairs.appendChild(element);
            // We'll store filenames only, as we expect them to reside in the
            // same folder anyway, so we can render the loading process more robust,
            // and we can move the folder in the filesystem if desired.
            element.setAttribute("image", pair.image().getName());
            // An empty data attribute marks an image without a data file; loadDataFiles() reads it
            // back as null.
            element.setAttribute("data", (pair.data() == null) ? "" : pair.data().getName());
        }

        // Written as UTF-8, the encoding that the XML header declares; the writer is closed on
        // failure too.
        try (FileWriter writer = new FileWriter(m_project_file, StandardCharsets.UTF_8)) {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            // Indentation only adds text nodes, which the loader skips.
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            StreamResult result = new StreamResult(writer);
            DOMSource source = new DOMSource(m_xml_source_document);
            transformer.transform(source, result);
        }
        catch (Exception e) {
            System.out.println("Error while saving '" +
                m_project_file + "': " + e.getMessage());
            return false;
        }
        // Store this session in the database as well
        return Config.saveToDatabase(m_project_file.getAbsolutePath(), 0);
    } // saveProject()

    /**
     * FileNameExtensionFilter accepts every directory. This wrapper adapts it to
     * java.io.FileFilter and rejects directories, so listFiles() returns plain files only. The
     * extension match is case-insensitive.
     */
    private class FileExtensionFilter implements FileFilter {
        private FileNameExtensionFilter filter;

        private FileExtensionFilter(String description, String... extensions) {
            filter = new FileNameExtensionFilter(description, extensions);
        }

        public boolean accept(File file) {
            if (filter.accept(file) && !file.isDirectory()) {
                return true;
            }
            return false;
        }
    }

} // class IOProjectData
