/*
 * Supplies external Eclipse projects listed in a map file whose location comes from a preference.
 * setMapFile resolves the path, marks the cached project maps stale and may start a background
 * thread that watches the file. loadProjects lazily parses the file into two maps: unconditional
 * projects keyed by name, and conditional projects keyed by a regular expression on dependant
 * names. getProjects and resolveDependencies read those maps. The instance monitor guards mapFile
 * and watchThread between the preference listener, the watcher thread and shutDown, and each reset
 * ends with fireChanged so listeners query again.
 */
package com.ibm.team.projects.ericsson.internal;

import com.ibm.xtools.projects.AbstractExternalProjectsProvider;
import com.ibm.xtools.projects.ExternalProjectsPlugin;
import com.ibm.xtools.projects.IExternalProjectData;
import com.ibm.xtools.projects.IExternalProjectsProvider;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;

public class ExternalProjectsProvider extends AbstractExternalProjectsProvider implements IExternalProjectsProvider {
    
    /**
     * Turns on stdout tracing of the watcher thread's life cycle.
     */
    private static boolean DEBUG = true;
    
    private Path mapFile = null;
    private Thread watchThread = null;
    /**
     * Null means "reload on next access"; loadProjects rebuilds both maps when it sees null.
     */
    private Map<String, IExternalProjectData> projects = null;
    /**
     * Conditional projects keyed by their compiled dependants pattern; because Pattern keeps
     * identity equality, every conditional entry gets its own key.
     */
    private Map<Pattern, IExternalProjectData> conditionals = null;
    
    /**
     * Every provider ever constructed, so the static shutDown can stop all watcher threads when
     * the bundle stops.
     */
    private static List<ExternalProjectsProvider> providers = new ArrayList<>();
    
    public ExternalProjectsProvider() {
        // Handles three preference keys: a new map file path resets everything, a new ignore
        // pattern only drops the cache, and the track-changes flag starts or stops the watcher
        // thread.
        InstanceScope.INSTANCE.getNode(ExternalProjectsPlugin.ID)
        .addPreferenceChangeListener(new IEclipsePreferences.IPreferenceChangeListener() {
            
            @Override
            public void preferenceChange(IEclipsePreferences.PreferenceChangeEvent event) {
                if (MapFileProjectsPlugin.MAP_FILE_PREFERENCE_KEY.equals(event.getKey())) {
                    setMapFile((String)event.getNewValue());
                } else if (MapFileProjectsPlugin.MAP_FILE_IGNORE_PREFERENCE_KEY.equals(event.getKey())) {
                    projects = null;//mark to load them next time
                	fireChanged();
                } else if (MapFileProjectsPlugin.MAP_FILE_TRACK_PREFERENCE_KEY.equals(event.getKey())) {
                    if (Boolean.parseBoolean((String) event.getNewValue())) {
                        // Passing true skips rereading the track preference, since the event
                        // already carries its new value.
                        startWatching(true);
                    } else {
                        stopWatching();
                    }
                }
            }
        });
        
        // Reads the initial path with no default, so an unset preference leaves mapFile null and
        // getProjects returns an empty array.
        setMapFile(Platform.getPreferencesService()
                .getString(ExternalProjectsPlugin.ID, MapFileProjectsPlugin.MAP_FILE_PREFERENCE_KEY, null, null));
        
        providers.add(this);
    }

    /**
     * Resets all state for a new path: stops the old watcher, clears the cache, expands $(VAR) and
     * ${VAR} references through MapFileUtil, and restarts watching if tracking is on. fireChanged
     * runs after the lock is released.
     */
    private void setMapFile(String file) {
        synchronized (ExternalProjectsProvider.this) {
            stopWatching();
            projects = null;//mark to load them next time
            // A null path also drops the watcher reference, so a later stopWatching has nothing to
            // interrupt.
            if (file == null) {
                mapFile = null;
                watchThread = null;
                return;
            } else try {
                mapFile = Paths.get(MapFileUtil.processPath(file.trim()));
            } catch (MapFileUtil.SubstitutionException e) {
                MapFileProjectsPlugin.getDefault().getLog()
                    .log(new Status(IStatus.ERROR, MapFileProjectsPlugin.ID, e.getMessage()));
                // A path naming an undefined variable is logged and treated as no map file, so no
                // projects load.
                mapFile = null;
            }
            startWatching(false);
        }
        fireChanged();
    }

    /**
     * This only signals the thread. The watcher exits when take() throws InterruptedException, or
     * when it next finds mapFile replaced.
     */
    private void stopWatching() {
        if (watchThread != null) {
            watchThread.interrupt();
        }
    }

    private void startWatching(boolean force) {
        // force skips the track-changes preference check; otherwise the thread starts only when
        // that preference is true.
        if (force || Platform.getPreferencesService()
                .getBoolean(ExternalProjectsPlugin.ID, MapFileProjectsPlugin.MAP_FILE_TRACK_PREFERENCE_KEY, false, null)) {
            watchThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Reads mapFile when the thread runs, not when the thread is created.
                    watching(mapFile);
                }
            });
            watchThread.start();
        }
    }

    /**
     * Builds both maps at most once per reset. Problems with single entries go into one
     * MultiStatus and are logged together rather than stopping the load.
     */
    private void loadProjects() {
        if (projects == null) {
            projects = new HashMap<>();
            conditionals = new HashMap<>();
            if (mapFile != null) {
                MultiStatus status = new MultiStatus(MapFileProjectsPlugin.ID, 0, "Loading map file "+ mapFile, null);
                // The ignore regular expression goes to the parser, which drops entries whose path
                // it matches.
                String ignoreString = Platform.getPreferencesService().getString(ExternalProjectsPlugin.ID, MapFileProjectsPlugin.MAP_FILE_IGNORE_PREFERENCE_KEY, null, null);
                try {
					MapFileParser parser = new MapFileParser(mapFile, ignoreString);
					for(MapFileEntry entry : parser.parse(status)) {
						Path path = entry.path;
						try {
							if (Files.exists(path)) {
								// Resolves symbolic links, so the stored location is canonical.
								path = path.toRealPath();
								
								IProjectDescription desc = loadProjectDescription(path);
								// A name that differs from the project description's name is
								// reported as an error, but the project is still stored under the
								// map file's name.
								if (!entry.name.equals(desc.getName())) {
									status.add(new Status(IStatus.ERROR, MapFileProjectsPlugin.ID, String.format("Project \"%s\" referenced by different name \"%s\" in %s", desc.getName(), entry.name, mapFile)));
								}
							    AbstractExternalProjectsProvider.ExternalProjectData data = new AbstractExternalProjectsProvider.ExternalProjectData(path, desc);
							    if (entry.dependants == null) {
							        // Map.put returns the previous value, so a second
							        // unconditional entry with the same name replaces the first
							        // and logs an error.
							        if (projects.put(entry.name, data) != null) {
							            status.add(new Status(IStatus.ERROR, MapFileProjectsPlugin.ID,
							                    "Projects file contains multiple unconditional projects with the same name"));
							        }
							    } else {
							    	conditionals.put(entry.dependants, data);
							    }
							} else {
								// A missing path yields a warning and the entry is skipped; the
								// remaining entries still load.
								status.add(new Status(IStatus.WARNING, MapFileProjectsPlugin.ID, String.format("Project %s not found", path.toString())));
							}
						} catch (IOException e) {
							status.add(new Status(IStatus.ERROR, MapFileProjectsPlugin.ID, "Project not found: " + path));
						} catch (CoreException e) {
						    status.add(new Status(e.getStatus().getSeverity(), MapFileProjectsPlugin.ID, "Error loading project description from " + path, e.getCause()));
						}
					}
					parser.close();
				} catch (FileNotFoundException e) {
		            // Thrown by the parser constructor when the map file cannot be opened; the
		            // maps then stay empty.
		            MapFileProjectsPlugin.getDefault().getLog()
		                .log(new Status(IStatus.ERROR, MapFileProjectsPlugin.ID, "Error opening map file "+mapFile, e));
				} catch (IOException e) {
		            MapFileProjectsPlugin.getDefault().getLog()
		                .log(new Status(IStatus.ERROR, MapFileProjectsPlugin.ID, "Error closing map file "+mapFile, e));
				}
                // The combined status is logged on every load that has a map file, including loads
                // with no problems.
                MapFileProjectsPlugin.getDefault().getLog().log(status);
            }
        }
    }


    @Override
    public IExternalProjectData[] getProjects(boolean all) {
        loadProjects();
        Set<IExternalProjectData> ps = new HashSet<>(projects.values());
        if (all) {
        	ps.addAll(conditionals.values());
        }
        return ps.toArray(new IExternalProjectData[ps.size()]);
    }

    @Override
    public Map<String, Set<IExternalProjectData>> resolveDependencies(IExternalProjectData project,
            boolean intermidiate) {
        Map<String, Set<IExternalProjectData>> result = Arrays.stream(project.getDependencies())
                .collect(Collectors.toMap(
                        Function.identity(),
                        name -> Optional.ofNullable(projects.get(name))
                            .map(Collections::singleton).orElse(Collections.emptySet())));
        // In intermediate mode, names that a conditional project provides are removed entirely
        // rather than mapped to an empty set.
        if (intermidiate) {//only add dependant projects that are avaible by names
            for (IExternalProjectData cond : conditionals.values()) {
                result.remove(cond.getName());
            }
        } else {//add conditionals as a possible resolutions
            // Otherwise each conditional whose pattern matches the whole requesting project name
            // replaces the entry for its own name. For example, pattern "app\..*" and project
            // "app.core" add that conditional under the conditional's name.
            conditionals.entrySet().stream()
                .filter(e -> e.getKey().matcher(project.getName()).matches())
                .forEach(e -> result.put(e.getValue().getName(), Collections.singleton(e.getValue())));
        }
        return result;
    }
    
    /**
     * Runs on the watcher thread for the life of one map file path. The WatchService watches the
     * parent directory, so events are filtered by the file name.
     */
    private void watching(Path path) {
        Path name = path.getFileName();
        WatchService watcher = null;
        try {
            watcher = FileSystems.getDefault().newWatchService();
            path.getParent().register(watcher,
                    StandardWatchEventKinds.ENTRY_DELETE,
                    StandardWatchEventKinds.ENTRY_MODIFY);
            WatchKey key;
            do {
                try {
                    key = watcher.take();
                } catch (InterruptedException e) {
                    if (DEBUG) System.out.println("Interrupted watching " + path);
                    //just exit
                    return;
                }
                synchronized (ExternalProjectsProvider.this) {
                    // This compares references. setMapFile always builds a new Path object, so any
                    // later setMapFile, even for the same file, makes this thread exit here.
                    if (path != mapFile) {
                        if (DEBUG) System.out.println("File changed so stopped watching " + path);
                        //exit watching if the path is no longer being watched
                        return;
                    }
                }
                for (WatchEvent<?> event : key.pollEvents()) {
                    Path p = (Path) event.context();
                    if (name.equals(p)) {
                        if (event.kind() == StandardWatchEventKinds.ENTRY_MODIFY) {
                            if (DEBUG) System.out.println("File content is changed " + path);
                            // Reloads through setMapFile, which interrupts this thread and starts
                            // a new watcher; the interrupt flag makes the next take() end this
                            // loop.
                            setMapFile(mapFile.toString());
                        } else if (event.kind() == StandardWatchEventKinds.ENTRY_DELETE) {
                            if (DEBUG) System.out.println("File deleted " + path);
                            setMapFile(null);
                            //exit watching when the file is deleted
                            return;
                        }
                    }
                }
            } while (key.reset());
            if (DEBUG) System.out.println("Directory is no longer valid " + path);
            setMapFile(null);
        } catch (IOException e) {
            MapFileProjectsPlugin.getDefault().getLog()
                .log(new Status(IStatus.ERROR, MapFileProjectsPlugin.ID, "Cannot watch "+path+" changes", e));
        } finally {
            if (watcher != null) {
                try {
                    // Closing the service releases the directory registration on every exit path.
                    watcher.close();
                } catch (IOException e) {
                    MapFileProjectsPlugin.getDefault().getLog()
                            .log(new Status(IStatus.ERROR, MapFileProjectsPlugin.ID, "Error closing Watch Service", e));
                }
            }
        }
    }
    
    /**
     * Called when the bundle stops. Clearing mapFile under each lock also makes a watcher that
     * wakes later exit at its reference check.
     */
    static void shutDown() {
        for (ExternalProjectsProvider p : providers) {
            synchronized (p) {
                p.stopWatching();
                p.mapFile = null;
            }
        }
    }

    @Override
    public void refresh() {
        // Re-expands the current path string, which reloads projects and restarts watching; a null
        // mapFile stays null.
        setMapFile(mapFile == null ? null: mapFile.toString());
    }
}
