package game;

/**
 * A class that encapsulates a particle (spark in the explosion, star in the background etc.)
 */
public final class Particle
{
	float	x;
	float	y;
	float	dx;
	float	dy;
	float	alpha;
	/**
	 * Set by InputHandler.spawnParticles from the particle's index.
	 */
	byte	kind;
}
