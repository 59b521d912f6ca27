/*
 * Build options keyed by an id, covering seven stages: compile, library, package, product,
 * refresh, service and unitfvt. Each stage has a value flag and a matching Enabled flag, stored
 * and set separately; nothing in the class makes one depend on the other. The three constructors
 * differ only in how they seed the flags. After construction, the id and every flag can be changed
 * through its own setter.
 */
package com.ibm.team.enterprise.smpe.internal.client.packaging;

import com.ibm.team.enterprise.smpe.common.IPackagingBuildOptions;

public class PackagingBuildOptions implements IPackagingBuildOptions {

    /**
     * Given to every constructor; setId can change it later, and a null id is not rejected.
     */
    private String id;
    private boolean compile;
    private boolean library;
    /**
     * Because package is a Java keyword, this field and its constructor parameters are spelled
     * Package, while the accessors use isPackage and setPackage.
     */
    private boolean Package;
    private boolean product;
    private boolean refresh;
    private boolean service;
    private boolean unitfvt;
    /**
     * The Enabled flags form a second set of seven, one per stage, kept apart from the value flags
     * above.
     */
    private boolean compileEnabled;
    private boolean libraryEnabled;
    private boolean packageEnabled;
    private boolean productEnabled;
    private boolean refreshEnabled;
    private boolean serviceEnabled;
    private boolean unitfvtEnabled;
    
    /**
     * The id-only form turns every stage on and marks every stage enabled, fourteen true flags in
     * all.
     */
    public PackagingBuildOptions(final String id) {
        this.id = id;
        this.compile = true;
        this.library = true;
        this.Package = true;
        this.product = true;
        this.refresh = true;
        this.service = true;
        this.unitfvt = true;
        this.compileEnabled = true;
        this.libraryEnabled = true;
        this.packageEnabled = true;
        this.productEnabled = true;
        this.refreshEnabled = true;
        this.serviceEnabled = true;
        this.unitfvtEnabled = true;
    }
    
    /**
     * The seven-flag form takes the stage values from the caller but sets all seven Enabled flags
     * to false; for example, new PackagingBuildOptions(id, true, true, true, true, true, true,
     * true) still reports isCompileEnabled() as false, unlike the id-only form.
     */
    public PackagingBuildOptions(final String id, final boolean compile, final boolean library, final boolean Package, final boolean product, final boolean refresh, final boolean service, final boolean unitfvt) {
        this.id = id;
        this.compile = compile;
        this.library = library;
        this.Package = Package;
        this.product = product;
        this.refresh = refresh;
        this.service = service;
        this.unitfvt = unitfvt;
        this.compileEnabled = false;
        this.libraryEnabled = false;
        this.packageEnabled = false;
        this.productEnabled = false;
        this.refreshEnabled = false;
        this.serviceEnabled = false;
        this.unitfvtEnabled = false;
    }

    /**
     * The full form sets all fifteen fields from its arguments, in this order: the id, then the
     * seven stage values, then the seven Enabled flags in the same stage order.
     */
    public PackagingBuildOptions(final String id, final boolean compile, final boolean library, final boolean Package, final boolean product, final boolean refresh, final boolean service, final boolean unitfvt, final boolean compileEnabled, final boolean libraryEnabled, final boolean packageEnabled, final boolean productEnabled, final boolean refreshEnabled, final boolean serviceEnabled, final boolean unitfvtEnabled) {
        this.id = id;
        this.compile = compile;
        this.library = library;
        this.Package = Package;
        this.product = product;
        this.refresh = refresh;
        this.service = service;
        this.unitfvt = unitfvt;
        this.compileEnabled = compileEnabled;
        this.libraryEnabled = libraryEnabled;
        this.packageEnabled = packageEnabled;
        this.productEnabled = productEnabled;
        this.refreshEnabled = refreshEnabled;
        this.serviceEnabled = serviceEnabled;
        this.unitfvtEnabled = unitfvtEnabled;
    }

    public final String getId() {
        return this.id;
    }

    public final void setId(final String id) {
        this.id = id;
    }

    /**
     * Reads only the compile value; isCompileEnabled is separate and must be checked on its own
     * where both matter.
     */
    public final boolean isCompile() {
        return this.compile;
    }

    public final void setCompile(final boolean compile) {
        this.compile = compile;
    }
    
    public final boolean isCompileEnabled() {
        return this.compileEnabled;
    }
    
    /**
     * Every Enabled setter names its parameter enabled rather than after its stage, and each one
     * writes only its own stage's Enabled flag.
     */
    public final void setCompileEnabled(final boolean enabled) {
        this.compileEnabled = enabled;
    }
    
    public final boolean isLibrary() {
        return this.library;
    }
    
    public final void setLibrary(final boolean library) {
        this.library = library;
    }

    public final boolean isLibraryEnabled() {
        return this.libraryEnabled;
    }
    
    public final void setLibraryEnabled(final boolean enabled) {
        this.libraryEnabled = enabled;
    }
    
    public final boolean isPackage() {
        return this.Package;
    }
    
    public final void setPackage(final boolean Package) {
        this.Package = Package;
    }
    
    public final boolean isPackageEnabled() {
        return this.packageEnabled;
    }
    
    /**
     * Changes only whether the package stage is enabled; the package value set through setPackage
     * is left as it was.
     */
    public final void setPackageEnabled(final boolean enabled) {
        this.packageEnabled = enabled;
    }

    public final boolean isProduct() {
        return this.product;
    }
    
    public final void setProduct(final boolean product) {
        this.product = product;
    }
    
    public final boolean isProductEnabled() {
        return this.productEnabled;
    }
    
    public final void setProductEnabled(final boolean enabled) {
        this.productEnabled = enabled;
    }
    
    public final boolean isRefresh() {
        return this.refresh;
    }

    public final void setRefresh(final boolean refresh) {
        this.refresh = refresh;
    }

    public final boolean isRefreshEnabled() {
        return this.refreshEnabled;
    }

    /**
     * As with the other stages, setting the refresh Enabled flag has no effect on the refresh
     * value.
     */
    public final void setRefreshEnabled(final boolean enabled) {
        this.refreshEnabled = enabled;
    }

    public final boolean isService() {
        return this.service;
    }
    
    public final void setService(final boolean service) {
        this.service = service;
    }
    
    public final boolean isServiceEnabled() {
        return this.serviceEnabled;
    }
    
    public final void setServiceEnabled(final boolean enabled) {
        this.serviceEnabled = enabled;
    }
    
    public final boolean isUnitfvt() {
        return this.unitfvt;
    }
    
    public final void setUnitfvt(final boolean unitfvt) {
        this.unitfvt = unitfvt;
    }
    
    public final boolean isUnitfvtEnabled() {
        return this.unitfvtEnabled;
    }
    
    /**
     * The last of the seven Enabled setters; no method in the class sets several flags at once, so
     * a caller changing every stage must call each setter.
     */
    public final void setUnitfvtEnabled(final boolean enabled) {
        this.unitfvtEnabled = enabled;
    }
}
