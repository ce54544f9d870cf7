/*
 * A multi-valued option map used as one nested configuration section.
 */
package unnamed;

public final class ConfigSection extends MultiOptionMap {
	public ConfigSection(int mapType) {
		super(mapType);
	}
}
